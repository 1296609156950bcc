package zzres;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import my.gov.norlenix.idecs.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResInflateCheckTest {
    @Test
    public void all() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        StringBuilder fails = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("design_") || f.getName().startsWith("mtrl_")
                    || f.getName().startsWith("notification_") || f.getName().startsWith("custom_dialog") || f.getName().startsWith("select_dialog")
                    || f.getName().startsWith("support_simple") || f.getName().startsWith("test_")) continue;
            try {
                View v = LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                System.out.println("OK layout " + f.getName() + " -> " + v.getClass().getName());
            } catch (Throwable t) {
                fails.append(f.getName()).append(": ").append(t).append(" / ").append(t.getCause()).append("\n");
            }
        }
        MenuBuilder menu = new MenuBuilder(ctx);
        new SupportMenuInflater(ctx).inflate(R.menu.menu_main, menu);
        TextView tv = (TextView) menu.findItem(R.id.action_logout).getActionView();
        System.out.println("menu action view text " + tv.getText());
        android.view.animation.AnimationUtils.loadAnimation(ctx, R.anim.slide_left);
        for (String d : new String[]{"empty", "toolbar_logo_n", "ic_arrow_back_white_18dp", "ic_close_white_24dp", "icon_programme", "icon_speakers", "icon_venue",
                "icon_qr_scanner", "icon_my_profile", "icon_contact", "ic_action_bookmark", "ic_desktop_windows_black_18dp", "baseline_add_black_36dp"}) {
            int id = ctx.getResources().getIdentifier(d, "drawable", ctx.getPackageName());
            assertNotEquals(d, 0, id);
            assertNotNull(d, ctx.getDrawable(id));
        }
        System.out.println(androidx.core.content.FileProvider.getUriForFile(app, "my.gov.norlenix.idecs.fileprovider", new File(app.getCacheDir(), "a.jpg")));
        System.out.println(String.format(ctx.getString(R.string.SYSTEM_FORMATED_CANNOT_BE_EMPTY), ctx.getString(R.string.label_passcode)));
        assertEquals("", fails.toString());
    }
}
