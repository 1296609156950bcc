/*
 * Activity that receives a deep link. It reads the path, the "query" parameter and the set of
 * parameter names from the launching intent's URI, applies the stored language to its context, and
 * ignores the back button.
 */
package my.gov.norlenix.idecs;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class DEEPLINK_Global extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String path = data.getPath();
        String query = "";

        query = data.getQueryParameter("query");
        String queryParamNames ="";
        Set<String> keys = data.getQueryParameterNames();
        queryParamNames = keys.toString();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context goes through AppHelper.setLocale with the language from SYSTEM_Global,
        // which is "en" when none is stored.
        super.attachBaseContext(AppHelper.setLocale(newBase, SYSTEM_Global.getLanguage()));
    }

    @Override
    public void onBackPressed() {}
}
