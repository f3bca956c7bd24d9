package in.appbox.Activities.MainActivity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.appbox.R;
import in.appbox.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lays the list out tall enough for every row and returns each row's name and size. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recylcerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.appNameTV)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.appSizeTV)).getText());
        }
        return rows;
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylcerView);
        TestApps.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void listsInstalledLauncherAppsSortedByNameWithTheirSizes() throws Exception {
        TestApps.install("com.example.zeta", "zeta notes", 3 * 1024 * 1024 + 10, 0);
        TestApps.install("com.example.alpha", "Alpha Camera", 1000, 0);

        List<String> rows = rows(start());

        int alpha = rows.indexOf("Alpha Camera | Less than 1 MB");
        int zeta = rows.indexOf("zeta notes | 3 MB");
        assertEquals(true, alpha >= 0 && alpha < zeta);
        List<String> sorted = new ArrayList<>(rows);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, rows);
    }
}
