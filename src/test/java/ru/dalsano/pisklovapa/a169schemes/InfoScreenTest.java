/*
 * Drives the info and photo screens from an opened chart. The Info menu item starts InfoActivity,
 * whose list should show one row for each unit used in the cable chart, with texts in the stored
 * language and a decoded picture on every row. The photo view starts ImageViewActivity, which is
 * titled with the chart name and shows no image when the picture asset is missing.
 */
package ru.dalsano.pisklovapa.a169schemes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalsano.pisklovapa.a169schemes.SchemaActivityTest.chart;
import static ru.dalsano.pisklovapa.a169schemes.SchemaActivityTest.open;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
    @Test
    public void infoListsEachUnitOfTheChartInChosenLanguage() {
        // Russian is stored before the chart opens, so the expected descriptions are the Russian
        // ones.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("lang", "ru").commit();
        SchemaActivity a = open(chart(R.id.aranButton, 0)).get();
        shadowOf(a).clickMenuItem(R.id.menu_Info);
        Intent i = shadowOf(a).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) info.findViewById(R.id.container)).getChildAt(0);
        // Four distinct units stand in this chart's cells: knit, purl and two cable marks.
        assertEquals(4, list.getAdapter().getItemCount());
        // The texts are collected into a set, so the order of the rows does not matter.
        Set<String> texts = new HashSet<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            texts.add(((TextView) row.findViewById(R.id.content)).getText().toString());
            // Every row's picture was decoded from its PIC asset rather than left null.
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.Image)).getDrawable()).getBitmap());
        }
        assertEquals(new HashSet<>(Arrays.asList("Лицевая петля", "Изнаночная петля",
                "Петля косы: снять на вспомогательную спицу перед работой, затем провязать лицевой",
                "Петля косы: провязать лицевой, пока петли перекрещивания ждут перед работой")), texts);
    }

    @Test
    public void photoOpensFullScreenWithNameAndMissingPictureLeavesItEmpty() {
        // Simple filter position 0 is Basketweave, whose name becomes the title.
        SchemaActivity a = open(chart(R.id.simpleButton, 0)).get();
        a.findViewById(R.id.photoView).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ImageViewActivity v = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
        assertEquals("Basketweave", v.getTitle().toString());
        assertNotNull(((BitmapDrawable) v.photoView.getDrawable()).getBitmap());
        // Pointing pic at an absent asset leaves the title unchanged and the image view empty,
        // rather than failing.
        i.putExtra("pic", "patterns/missing.png");
        v = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
        assertEquals("Basketweave", v.getTitle().toString());
        assertNull(v.photoView.getDrawable());
    }
}
