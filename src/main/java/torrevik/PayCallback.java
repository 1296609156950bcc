package torrevik;

/**
 * The object a payment reports to. TorreVikClient and PayResultReceiver read it only by casting
 * it to PAGE_Webview.
 */
public interface PayCallback {
}
