/*
 * Binds a list of children to ChildrenListItem rows and lets ChildrenFragment change that list in
 * place: updateData after a save, remove after a deletion, each followed by a full refresh.
 */
package com.veltedor.MyAppUI.Children;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

import java.util.List;

class ChildrenRecyclerViewAdapter
        extends RecyclerView.Adapter<ChildrenRecyclerViewAdapter.RecyclerViewHolder> {

    /**
     * Held as passed in, not copied, so updateData and remove change the caller's list itself.
     */
    private List<Child> list;

    private final ChildrenFragment fragment;

    public class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private ChildrenListItem view;

        public RecyclerViewHolder(View view){
            super(view);
            this.view = (ChildrenListItem)view;
        }
    }

    public ChildrenRecyclerViewAdapter(List<Child> list, ChildrenFragment fragment){
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_children_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Child child = this.list.get(position);
        holder.view.configCell(this.fragment, child);
    }

    public Child getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public void updateData(Child child) {
        // Matches by id: a child whose id is already listed only has its first and last name
        // copied onto the existing entry, e.g. a saved child with id 5 renames the row with id 5;
        // an id that is not found is appended at the end.
        for (int i = 0; i < getItemCount(); i++) {
            Child item = list.get(i);
            if (child.id == item.id) {
                item.firstName = child.firstName;
                item.lastName = child.lastName;
                notifyDataSetChanged();
                return;
            }
        }

        this.list.add(child);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // The int overload of List.remove, so this drops the entry at that index, not an equal
        // object.
        this.list.remove(position);
        notifyDataSetChanged();
    }
}
