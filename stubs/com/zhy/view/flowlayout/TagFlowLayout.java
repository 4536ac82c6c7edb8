// Stand-in for zhy flowlayout's TagFlowLayout (library not served): a FlowLayout of checkable tags with single or limited multi selection.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    // 1 = single choice (a tap moves the selection), n > 1 = at most n, -1 = no limit
    private int maxSelectCount = 1;
    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selection always starts empty here. The library's TagAdapter can preselect positions and
     * gets onSelected and unSelected callbacks for each tag; this stub does neither, and a tap
     * only changes the tag's checked state.
     */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            View view = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagView = new TagView(getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            tagView.setLayoutParams(lp != null ? generateLayoutParams(lp) : generateDefaultLayoutParams());
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            view.setDuplicateParentStateEnabled(true);
            view.setClickable(false);
            tagView.addView(view);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = indexOfChild(tagView);
                    if (onTagClickListener != null) onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    toggleSelect(position);
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Until this is called the stub allows a single selection, whereas the library's TagFlowLayout
     * defaults to -1, no limit, unless its max_select attribute says otherwise.
     */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    private void toggleSelect(int position) {
        TagView tagView = (TagView) getChildAt(position);
        if (selected.remove(position)) {
            tagView.setChecked(false);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            Integer old = selected.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            selected.clear();
            selected.add(position);
            tagView.setChecked(true);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            return;
        } else {
            selected.add(position);
            tagView.setChecked(true);
        }
        if (onSelectListener != null) onSelectListener.onSelected(new HashSet<>(selected));
    }
}
