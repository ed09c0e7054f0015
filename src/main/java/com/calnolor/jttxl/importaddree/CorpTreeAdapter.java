/*
 * Shows an organisation tree as a flat ListView: each CorpInfo row is indented by depth and has a
 * check area and an expand area. The list it renders is the same List object the activity fills.
 * Expanding a row splices its children into that list after the row, and collapsing takes them out
 * again. Checking a row cascades to all its descendants and writes their corp codes straight into
 * the activity's selectedOrgIds, which the activity later hands to the import task.
 */
package com.calnolor.jttxl.importaddree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.importaddree.bean.CorpInfo;

import java.util.List;

public class CorpTreeAdapter extends BaseAdapter {
    private List<CorpInfo> corpList;
    private Context context;
    private ImportAddress activity;
    /**
     * Index of the row last tapped on either click area. That row gets the highlight background,
     * and -1 means no row has been tapped yet.
     */
    private int selectedPosition = -1;

    public CorpTreeAdapter(List<CorpInfo> corpList, Context context) {
        this.corpList = corpList;
        this.context = context;
        // The context must be an ImportAddress, because the click handlers write to its
        // selectedOrgIds; any other context makes this cast throw.
        activity = (ImportAddress) context;
    }

    @Override
    public int getCount() {
        return corpList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the CorpInfo; row data is read from corpList by
        // index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHodler holder = new ViewHodler();

        final CorpInfo corpInfo = corpList.get(position);

        // A new row is inflated on every call and the passed-in view is not reused, so each holder
        // and listener is bound to this position only.
        view = LayoutInflater.from(context).inflate(R.layout.import_address_item, null);
        holder.checkImage = view.findViewById(R.id.checkbox_image);
        // The leaf flag is used as the row's checked state.
        if (corpInfo.getLeaf()) {
            holder.checkImage.setImageResource(R.drawable.check_select);
        } else {
            holder.checkImage.setImageResource(R.drawable.check);
        }
        holder.nameText = view.findViewById(R.id.corp_name);
        holder.nameText.setText(corpInfo.getCorpName());
        // Indent the item according to its depth in the tree
        view.findViewById(R.id.corp_image).setPadding(corpInfo.getDepth() * 50, 0, 0, 0);
        LinearLayout corpClickLayout = view.findViewById(R.id.corp_click_layout);
        view.findViewById(R.id.checkbox_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The state before the toggle decides this row's new state, and its negation is
                // what all descendants are set to.
                boolean isChecked = corpInfo.getLeaf();
                if (isChecked) {
                    corpInfo.setLeaf(false);
                    activity.selectedOrgIds.remove(corpInfo.getCorpCode());
                    holder.checkImage.setImageResource(R.drawable.check);
                } else {
                    corpInfo.setLeaf(true);
                    activity.selectedOrgIds.add(corpInfo.getCorpCode());
                    holder.checkImage.setImageResource(R.drawable.check_select);
                }
                // Example: checking a node with two children that each have one child adds five
                // codes in total, this node's plus four from the cascade.
                checkCorps(corpInfo.getChildren(), !isChecked);
                notifyDataSetChanged();
            }
        });
        corpClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Expanding splices the direct children in right after this row. At position 2
                // with three children they take positions 3 to 5, and every later row moves down
                // by three. Rows without children are only selected.
                if (!corpInfo.getVisible() && corpInfo.getChildren().size() > 0) {
                    corpInfo.setVisible(true);
                    corpList.addAll(position + 1, corpInfo.getChildren());
                } else if (corpInfo.getVisible() && corpInfo.getChildren().size() > 0) {
                    corpInfo.setVisible(false);
                    // Descendants are removed first and then all of them are marked collapsed, so
                    // a later expand shows only the direct children again.
                    removeCorps(corpInfo.getChildren());
                    setCorpsExpanded(false, corpInfo.getChildren());
                }
                notifyDataSetChanged();
            }
        });
        View item_container = view.findViewById(R.id.item_container);
        if (position == selectedPosition) {
            item_container.setBackgroundColor(
                    context.getResources().getColor(R.color.setting_line));
        } else {
            item_container
                    .setBackgroundColor(context.getResources().getColor(R.color.me_bg));
        }
        return view;
    }

    /**
     * Sets every descendant, at any depth, to the given checked state and adds or removes its code
     * in the activity's selection to match.
     */
    private void checkCorps(List<CorpInfo> corpSubList, boolean checked) {
        for (CorpInfo corp : corpSubList) {
            corp.setLeaf(checked);
            if (checked) {
                activity.selectedOrgIds.add(corp.getCorpCode());
            } else {
                activity.selectedOrgIds.remove(corp.getCorpCode());
            }
            if (corp.getChildren().size() != 0) {
                checkCorps(corp.getChildren(), checked);
            }
        }
    }

    /**
     * Marks every descendant, at any depth, with the given visibility, which the adapter reads as
     * the expanded state.
     */
    private void setCorpsExpanded(boolean visible, List<CorpInfo> corpSubList) {
        for (CorpInfo corp : corpSubList) {
            corp.setVisible(visible);
            if (corp.getChildren().size() != 0) {
                setCorpsExpanded(visible, corp.getChildren());
            }
        }
    }

    /**
     * Removes these nodes from the flat list and recurses only into nodes that are expanded, since
     * only their children were spliced in; List.remove(Object) drops the first equal element.
     */
    private void removeCorps(List<CorpInfo> corpSubList) {
        for (CorpInfo corp : corpSubList) {
            corpList.remove(corp);
            if (corp.getVisible()) {
                removeCorps(corp.getChildren());
            }
        }
    }

    class ViewHodler {
        ImageView checkImage;
        TextView nameText;
    }
}
