/*
 * Builds a vertical layout of a tab bar over a content frame in onCreateView, then hands control
 * to the subclass's onFinishInflate, which sets the tab style and calls setup. setup asks
 * getContentFactory for the factory, makes one centred TextView per tab and selects tab 0. select
 * restyles every tab and puts the factory's view for the chosen tab into the frame. The fill and
 * size settings are read only while setup builds the tabs, so they must be set before setup runs.
 */
package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;

import org.json.JSONObject;

/**
 * Tabs over one content area: a ContentFactory gives each tab's title and view; a tap on a tab
 * shows its view, the first tab's at the start.
 */
public abstract class AbsTabFragment extends Fragment {

    public interface ContentFactory {
        int getCount();

        String getTitle(int tab);

        View getView(int tab);
    }

    /**
     * The tab TextViews in order: child index i is tab i, which select relies on when it restyles
     * them.
     */
    private LinearLayout tabs;
    private FrameLayout content;
    private ContentFactory factory;
    /**
     * When true each tab gets width 0 and weight 1, so three tabs each take a third of the bar;
     * otherwise each wraps its text and has weight 0.
     */
    private boolean fillTab;
    private int tabHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Left, top, right and bottom, in that order, applied to every tab's layout params.
     */
    private final int[] tabMargins = new int[4];

    protected abstract ContentFactory getContentFactory(JSONObject json);

    /** Called once the tab bar and the content area exist: set them up and call setup. */
    protected abstract void onFinishInflate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(getActivity());
        content = new FrameLayout(getActivity());
        root.addView(tabs);
        // The content frame takes all the space under the tab bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after tabs and content exist, so a setup called from here finds both fields set; a
        // setup called before onCreateView would hit a null tabs.
        onFinishInflate();
        return root;
    }

    /** Whether the tabs share the width equally. */
    public void setFillTab(boolean fill) {
        fillTab = fill;
    }

    /** Each tab's height and margins, in pixels. */
    public void setTabHeightAndMargin(int height, int left, int top, int right, int bottom) {
        tabHeight = height;
        tabMargins[0] = left;
        tabMargins[1] = top;
        tabMargins[2] = right;
        tabMargins[3] = bottom;
    }

    /** Makes the tabs of getContentFactory(json) and shows the first. */
    public void setup(JSONObject json) {
        factory = getContentFactory(json);
        // Clearing first means a second setup replaces the tabs instead of adding to them.
        tabs.removeAllViews();
        for (int i = 0; i < factory.getCount(); i++) {
            // A final copy of the loop index, so each listener keeps its own tab number.
            final int tab = i;
            TextView t = new TextView(getActivity());
            t.setText(factory.getTitle(i));
            t.setGravity(Gravity.CENTER);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    fillTab ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, fillTab ? 1 : 0);
            lp.setMargins(tabMargins[0], tabMargins[1], tabMargins[2], tabMargins[3]);
            tabs.addView(t, lp);
        }
        select(0);
    }

    /**
     * The chosen tab gets title_text on title_bg, every other tab text_main on page_bg; then the
     * frame is cleared and factory.getView is asked again, on each tap, for the tab's view.
     */
    private void select(int tab) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView t = (TextView) tabs.getChildAt(i);
            t.setSelected(i == tab);
            t.setTextColor(getResources().getColor(i == tab ? R.color.title_text : R.color.text_main));
            t.setBackgroundColor(getResources().getColor(i == tab ? R.color.title_bg : R.color.page_bg));
        }
        content.removeAllViews();
        content.addView(factory.getView(tab));
    }
}
