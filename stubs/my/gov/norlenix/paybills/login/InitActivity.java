/*
 * Stand-in for the pay app (my.gov.norlenix.paybills, a billing service that can't be had here):
 * its entry screen, which TorreVikClient opens when the pay app's service names no screen or is
 * not bound yet. There is no sign-in here: it is the same pay screen.
 */
package my.gov.norlenix.paybills.login;

import my.gov.norlenix.paybills.pay.AuthActivity;

public class InitActivity extends AuthActivity {
}
