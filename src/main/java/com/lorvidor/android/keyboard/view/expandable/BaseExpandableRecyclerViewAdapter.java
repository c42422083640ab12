/*
 * Turns a flat RecyclerView position into either a group row or a child row by walking the groups
 * in order. Each group counts as one header row plus its children, but the children count only
 * while the group is expanded. getItemCount, getItemViewType and onBindViewHolder all repeat that
 * walk, so each call costs time in proportion to the number of groups. The only state the adapter
 * holds is the set of folded groups. A tap on a group adds it to or removes it from that set and
 * then reports the exact child range inserted or removed, so RecyclerView can animate the change.
 */
package com.lorvidor.android.keyboard.view.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter for a two-level list: each group header is followed by its children
 * while the group is expanded. Groups start expanded; tapping an expandable group folds or
 * unfolds it unless the listener intercepts the tap. Subclasses supply the groups and bind the
 * two kinds of rows.
 *
 * @param <G>   group type
 * @param <C>   child type
 * @param <GVH> group row holder
 * @param <CVH> child row holder
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<C>, C,
        GVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types are separate bits, so a group row and a child row never share a recycled
     * holder; onCreateViewHolder checks only for TYPE_GROUP and sends every other type to the
     * child factory.
     */
    public static final int TYPE_CHILD = 1 << 27;
    public static final int TYPE_GROUP = 1 << 28;

    /**
     * Groups the user has folded, matched by the group objects' equals and hashCode; an expandable
     * group that is not in this set counts as expanded, which is why groups start open.
     */
    private final Set<G> mFoldedGroups = new HashSet<>();
    private ExpandableRecyclerViewOnClickListener<G, C> mListener;

    public abstract int getGroupCount();

    public abstract G getGroupItem(int groupIndex);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract void onBindGroupViewHolder(GVH holder, G groupBean, boolean isExpand);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    /**
     * index[0] is the group's position, index[1] the child's position within the group.
     */
    public abstract void onBindChildViewHolder(CVH holder, G groupBean, C childBean, int[] index);

    public void setListener(ExpandableRecyclerViewOnClickListener<G, C> listener) {
        mListener = listener;
    }

    private boolean isExpanded(G group) {
        // A group that is not expandable never shows children, whatever this set holds.
        return group.isExpandable() && !mFoldedGroups.contains(group);
    }

    private int visibleChildCount(G group) {
        return isExpanded(group) ? group.getChildCount() : 0;
    }

    /**
     * {group index, child index}, with child index -1 for the group's own row.
     */
    private int[] indexOf(int position) {
        // Example: group 0 is expanded with 2 children and group 1 is folded. Position 2:
        // remaining drops to 1, which is below 2, so the result is {0, 1}. Position 3: after group
        // 0 remaining is 0, so the result is {1, -1}. A position at or past getItemCount leaves
        // the loop and throws.
        int remaining = position;
        for (int g = 0; g < getGroupCount(); g++) {
            if (remaining == 0) {
                return new int[]{g, -1};
            }
            remaining--;
            int children = visibleChildCount(getGroupItem(g));
            if (remaining < children) {
                return new int[]{g, remaining};
            }
            remaining -= children;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    private int positionOfGroup(int groupIndex) {
        int position = 0;
        for (int g = 0; g < groupIndex; g++) {
            // Each earlier group takes its header row plus its visible children; for groupIndex 2,
            // with group 0 showing 3 children and group 1 folded, this gives 4 + 1 = 5.
            position += 1 + visibleChildCount(getGroupItem(g));
        }
        return position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + visibleChildCount(getGroupItem(g));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return indexOf(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] index = indexOf(position);
        final G group = getGroupItem(index[0]);
        if (index[1] < 0) {
            final GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, group, isExpanded(group));
            // The listeners capture this bind's group and holder and are replaced on every rebind,
            // so a recycled row never reports a stale group.
            holder.itemView.setOnClickListener(v -> onGroupClick(groupHolder, group));
            // The long click is consumed only when a listener exists and returns true.
            holder.itemView.setOnLongClickListener(v -> mListener != null && mListener.onGroupLongClicked(group));
        } else {
            final C child = group.getChildAt(index[1]);
            onBindChildViewHolder((CVH) holder, group, child, index);
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onChildClicked(group, child);
                }
            });
        }
    }

    private void onGroupClick(GVH holder, G group) {
        boolean expanded = isExpanded(group);
        // The listener sees the state before the tap; returning true leaves the group unchanged
        // and also skips onGroupClicked.
        if (mListener != null && mListener.onInterceptGroupExpandEvent(group, expanded)) {
            return;
        }
        if (group.isExpandable()) {
            // Searches by identity, not equals, to find where the group sits now; if the group is
            // no longer in the list, nothing is folded or notified.
            int groupIndex = -1;
            for (int g = 0; g < getGroupCount(); g++) {
                if (getGroupItem(g) == group) {
                    groupIndex = g;
                    break;
                }
            }
            if (groupIndex >= 0) {
                // Children start right after the group's own row. The folded set changes before
                // the notify call, so getItemCount already gives the new total when RecyclerView
                // asks for it.
                int first = positionOfGroup(groupIndex) + 1;
                if (expanded) {
                    mFoldedGroups.add(group);
                    // Removes the full child count, since all of the children were visible while
                    // the group was expanded.
                    notifyItemRangeRemoved(first, group.getChildCount());
                } else {
                    mFoldedGroups.remove(group);
                    notifyItemRangeInserted(first, group.getChildCount());
                }
                // The notify calls cover only the child rows, so the header row updates itself
                // here without a rebind.
                holder.onExpandStatusChanged(this, !expanded);
            }
        }
        // Reached for non-expandable groups too, and after any fold change.
        if (mListener != null) {
            mListener.onGroupClicked(group);
        }
    }

    public interface BaseGroupBean<C> {
        int getChildCount();

        C getChildAt(int childIndex);

        boolean isExpandable();
    }

    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {

        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called when this row's group is folded or unfolded, to update the row without a rebind.
         */
        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding);
    }

    public interface ExpandableRecyclerViewOnClickListener<G, C> {
        /**
         * Return true to keep the group as it is.
         */
        boolean onInterceptGroupExpandEvent(G groupItem, boolean isExpand);

        void onGroupClicked(G groupItem);

        boolean onGroupLongClicked(G groupItem);

        void onChildClicked(G groupItem, C childItem);
    }
}
