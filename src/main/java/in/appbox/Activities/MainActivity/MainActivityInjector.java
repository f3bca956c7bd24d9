/*
 * Writes the presenter field of MainActivity. The field is package-private, so this class in the
 * same package can set it.
 */
package in.appbox.Activities.MainActivity;

public final class MainActivityInjector{
    public static void injectPresenter(MainActivity mainActivity, MainActivityPresenter mainActivityPresenter){
        mainActivity.presenter=mainActivityPresenter;
    }
}
