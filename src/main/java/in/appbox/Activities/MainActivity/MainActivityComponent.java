/*
 * Declares the single injection entry point that DaggerMainActivityComponent implements to give
 * the activity its presenter.
 */
package in.appbox.Activities.MainActivity;

public interface MainActivityComponent {

    void inject(MainActivity mainActivity);

}
