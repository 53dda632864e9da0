/*
 * The constructor parses the position string into pos and builds one ListView per level, each
 * showing its own list from shownLevels. refresh fills each list from allLevels, keeping only the
 * points whose parent code matches the point chosen in the column before. onChoose updates pos,
 * clears deeper levels and refreshes. finish reports the position string and the chosen point,
 * then dismisses. refresh also resets out-of-range indexes in pos to -1.
 */
package com.iflytek.wrongquestion;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iflytek.wrongquestion.adapter.KnowledgeAdapter;
import com.iflytek.wrongquestion.model.KnowledgeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Knowledge filter of the wrong-question lists: four columns, one per level, each showing the
 * children of the point chosen in the column before. Choosing a point without children ends the
 * choice; choosing the chosen point again clears the filter. The position string holds the chosen
 * index of each level, for example "2_0_-1_-1".
 */
public class KnowledgePopupWindow extends PopupWindow {

    private static final int LEVELS = 4;
    /**
     * Used when no position string is given.
     */
    private static final String NONE_POS = "-1_-1_-1_-1";

    public interface SelectListener {
        void onSelected(String selectPos, KnowledgeInfo current);
    }

    private final List<List<KnowledgeInfo>> allLevels = new ArrayList<>();
    private final List<List<KnowledgeInfo>> shownLevels = new ArrayList<>();
    private final List<KnowledgeAdapter> adapters = new ArrayList<>();
    private final List<ListView> columns = new ArrayList<>();
    private final int[] pos = new int[LEVELS];
    private SelectListener selectListener;

    public KnowledgePopupWindow(Context context, String selectPos, List<KnowledgeInfo> level0,
                                List<KnowledgeInfo> level1, List<KnowledgeInfo> level2, List<KnowledgeInfo> level3) {
        super(context);
        allLevels.add(level0);
        allLevels.add(level1);
        allLevels.add(level2);
        allLevels.add(level3);
        // Missing parts become -1 and non-numeric parts also become -1 via parseIndex; for
        // example, "2_0" gives pos {2, 0, -1, -1}.
        String[] parts = (selectPos == null ? NONE_POS : selectPos).split("_");
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < LEVELS; i++) {
            pos[i] = i < parts.length ? parseIndex(parts[i]) : -1;
            List<KnowledgeInfo> shown = new ArrayList<>();
            shownLevels.add(shown);
            // The adapter keeps this list instance, which refresh clears and refills, so
            // notifyDataSetChanged is enough.
            KnowledgeAdapter adapter = new KnowledgeAdapter(context, shown);
            adapters.add(adapter);
            ListView column = new ListView(context);
            column.setAdapter(adapter);
            final int level = i;
            column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onChoose(level, position);
                }
            });
            columns.add(column);
            content.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Outside touches dismiss the window, and being focusable lets it take key events.
        setOutsideTouchable(true);
        setFocusable(true);
        refresh();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private static int parseIndex(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void onChoose(int level, int position) {
        KnowledgeInfo chosen = shownLevels.get(level).get(position);
        // Tapping the already-chosen point that has no children resets every level and reports
        // "-1_-1_-1_-1" with a null point.
        if (pos[level] == position && !chosen.isHasChild()) {
            for (int i = 0; i < LEVELS; i++) {
                pos[i] = -1;
            }
            finish(null);
            return;
        }
        // Deeper levels are cleared because their lists depend on this choice.
        pos[level] = position;
        for (int i = level + 1; i < LEVELS; i++) {
            pos[i] = -1;
        }
        refresh();
        // Closes on a point with no children or at the last level; otherwise it stays open and
        // shows the next column. Example: from "2_-1_-1_-1", choosing row 1 with children in
        // column 1 gives "2_1_-1_-1" and the window stays.
        if (!chosen.isHasChild() || level == LEVELS - 1) {
            finish(chosen);
        }
    }

    private void finish(KnowledgeInfo chosen) {
        if (selectListener != null) {
            // Joined with "_" in the same format the constructor parses.
            selectListener.onSelected(pos[0] + "_" + pos[1] + "_" + pos[2] + "_" + pos[3], chosen);
        }
        dismiss();
    }

    /** Fills each column with the children of the point chosen before it and marks the choices. */
    private void refresh() {
        String parentCode = null;
        for (int i = 0; i < LEVELS; i++) {
            List<KnowledgeInfo> shown = shownLevels.get(i);
            shown.clear();
            // A column after a column with no choice stays empty.
            if (i == 0 || parentCode != null) {
                for (KnowledgeInfo info : allLevels.get(i)) {
                    // Level 0 shows every point; deeper levels show only children of the chosen
                    // code, and each shown point's selected flag is reset first.
                    if (i == 0 || parentCode.equals(info.getParentCode())) {
                        info.setSelected(false);
                        shown.add(info);
                    }
                }
            }
            parentCode = null;
            // An index outside the shown list becomes -1, so every deeper column ends up empty.
            if (pos[i] >= 0 && pos[i] < shown.size()) {
                shown.get(pos[i]).setSelected(true);
                parentCode = shown.get(pos[i]).getCode();
            } else {
                pos[i] = -1;
            }
            // INVISIBLE rather than GONE keeps the empty columns' width, so the four columns stay
            // aligned.
            columns.get(i).setVisibility(i == 0 || !shown.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            adapters.get(i).notifyDataSetChanged();
        }
    }
}
