/*
 * Stand-in for the SpinnerDialog library's listener (in.galaxyofandroid.spinerdialog), which no
 * registry here serves. Only the member the app calls.
 */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
