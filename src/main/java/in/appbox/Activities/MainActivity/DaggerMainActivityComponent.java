/*
 * Builds the object graph for MainActivity. The builder takes a MainActivityModule, and build()
 * checks it before creating the component. inject() then gives the activity a new
 * MainActivityPresenter that is built from the module's activity.
 */
package in.appbox.Activities.MainActivity;

import app.util.Preconditions;

public final class DaggerMainActivityComponent implements MainActivityComponent {
    private final MainActivityModule mainActivityModule;

    private DaggerMainActivityComponent(MainActivityModule mainActivityModule) {
        this.mainActivityModule = mainActivityModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    private MainActivity injectMainActivity(MainActivity mainActivity) {
        MainActivityInjector.injectPresenter(mainActivity, getMainActivityPresenter());
        return mainActivity;
    }

    /**
     * Each call makes a fresh presenter, so every inject() gives the activity its own instance
     * rather than a shared one.
     */
    private MainActivityPresenter getMainActivityPresenter() {
        return new MainActivityPresenter(MainActivityModule_ProvideActivityFactory.provideActivity(mainActivityModule));
    }

    @Override
    public void inject(MainActivity mainActivity) {
        injectMainActivity(mainActivity);
    }

    public static final class Builder {
        private MainActivityModule mainActivityModule;

        private Builder() {}

        public MainActivityComponent build() {
            // module() must have been called before build(); the stored module is checked here
            // before the component is made.
            Preconditions.requireSet(mainActivityModule, MainActivityModule.class);
            return new DaggerMainActivityComponent(mainActivityModule);
        }

        public Builder module(MainActivityModule module) {
            // A null module is rejected at the point of setting it. A second call replaces the
            // earlier module.
            Preconditions.checkNotNull(module);
            mainActivityModule = module;
            return this;
        }
    }
}
