/*
 * Checks the examination entry of the main list. Its knowledge grid fills from the server's
 * articles, pads the grid to six cells, and binds title and picture correctly when a cell view is
 * reused. Tapping a cell opens the article detail with that article's text.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.ScreenTest;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.activity.media.MediaArticleDetail;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class ArticleScreensTest extends ScreenTest {

    /**
     * Reads the text of the TextView child with the given id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theArticlesFillAGridWithImageAndTitleAndATapShowsTheArticle() throws Exception {
        // Appends two articles that have an id and a title but no picture. With the articles
        // already in the server data, the grid is expected to reach six cells.
        server.data.getJSONArray("articles").put(new JSONObject().put("id", "A3").put("title", "无图"))
                .put(new JSONObject().put("id", "A4").put("title", "无图二"));
        MainActivity main = open(MainActivity.class, null, null);
        // The row is found by its label in main_entries, so reordering the array does not break
        // the test.
        tapRow((ListView) main.findViewById(R.id.main_list),
                Arrays.asList(main.getResources().getStringArray(R.array.main_entries)).indexOf("体检"));
        TjEnterActivity a = next(main, TjEnterActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.knowledge_grid);
        waitFor("a padded grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // a padding cell, reused for an article
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(5, null, grid), grid);
        assertEquals("孕期营养", text(cell, R.id.knowledge_textview));
        ImageView image = (ImageView) cell.findViewById(R.id.knowledge_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.knowledge_textview).getVisibility());
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        // One pixel of the downloaded bitmap is compared with the colour of the image the server
        // serves.
        assertEquals(0xffb070d0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

        // Position 1 is passed with item id 1, matching the cell bound above.
        grid.performItemClick(cell, 1, 1);
        MediaArticleDetail detail = next(a, MediaArticleDetail.class);
        View page = detail.getWindow().getDecorView();
        waitFor("the article", () -> "孕期营养".equals(text(page, R.id.article_title)));
        assertEquals("孕期饮食宜均衡，多吃新鲜蔬菜水果，适量补充叶酸、铁与钙。", text(page, R.id.article_text));
        // reused for an article with no picture, the cell shows none
        grid.getAdapter().getView(2, cell, grid);
        assertEquals("无图", text(cell, R.id.knowledge_textview));
        assertNull(image.getDrawable());
    }
}
