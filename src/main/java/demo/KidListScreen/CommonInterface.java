/*
 * Callbacks any screen gives its presenter for the loader and short messages.
 */
package demo.KidListScreen;

public interface CommonInterface {

    void dismissLoader();

    void showLoader();

    void showMessage(String message);

}
