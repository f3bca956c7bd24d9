/*
 * Returns the module's activity for the presenter's constructor. It first passes the activity
 * through a non-null check, which carries the message shown on failure.
 */
package in.appbox.Activities.MainActivity;

import app.util.Preconditions;

public final class MainActivityModule_ProvideActivityFactory {
    public static MainActivity provideActivity(MainActivityModule instance){
        return Preconditions.checkNotNullWithMessage(instance.getActivity(),"Cannot return null from a non-@Nullable @Provides method");
    }
}
