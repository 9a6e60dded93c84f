/*
 * Stand-in for the callback of the account/config SDK (a sign-in and configuration service that
 * hands an app its service keys). The real SDK is not served here; see PermissionRequester.
 */
package accountsdk.core.service

/** Receives the keys of each service; a method runs only when the service has keys. */
abstract class AccountInfoCallback {
    /** OCR / translation service key pair. */
    abstract fun baiduInfro(ak: String?, sk: String?)

    abstract fun callshowInfro(appkey: String?)

    abstract fun jishuInfro(appkey: String?)

    /** Visual (photo tools) service key pair. */
    abstract fun zijieInfro(ak: String?, sk: String?)
}
