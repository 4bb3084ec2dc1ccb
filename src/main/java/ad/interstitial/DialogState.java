/*
 * Lifecycle of a dialog ad fetch; each constant carries a numeric code and a label.
 */
package ad.interstitial;

enum DialogState {
    UnKnown(0, "unKnown"),
    StartThread(1, "startThread"),
    EndThread(2, "endThread"),
    ErrorThread(3, "errorThread");

    private int code;
    private String label;

    DialogState(final int code, final String label) {
        this.code = code;
        this.label = label;
    }
}
