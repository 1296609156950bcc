/*
 * Click listener for the login screen's register link: it starts the web page screen, passing the
 * registration URL and the localized register label under the extra names that screen reads.
 */
package app.webview.base.ui;

import android.content.Intent;
import android.view.View;

import app.webview.UrlConfig;
import my.gov.norlenix.idecs.PAGE_Login;
import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.idecs.R;

/**
 * The login screen's register link: opens the registration page in the web page screen.
 */
public class RegisterListener implements View.OnClickListener {
    public final PAGE_Login login;

    public RegisterListener(PAGE_Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(login, PAGE_Webview.class);
        // UrlConfig.getUrl picks the entry for the stored user group, falling back to DEFAULT, as
        // LoginTest checks.
        intent.putExtra("paramPageURL", UrlConfig.getUrl("GET_REGISTER"));
        intent.putExtra("paramPageTitle", login.getString(R.string.label_register));
        login.startActivity(intent);
    }
}
