/*
 * Holds the MainActivity it was built with, so the factory can pass that activity to the presenter
 * constructor.
 */
package in.appbox.Activities.MainActivity;

public final class MainActivityModule {
    private final MainActivity activity;

    public MainActivityModule(MainActivity mainActivity){
        this.activity=mainActivity;
    }

    public final MainActivity getActivity(){
        return this.activity;
    }
}
