/*
 * Shows a list of children fetched through MembersManager, lets the user delete one by swiping its
 * row left and confirming, and lets them add one from the options menu. onCreateView builds the
 * list and the swipe handling, shows the action bar and starts loadChildren, whose successful
 * result creates the ChildrenRecyclerViewAdapter. That adapter field is shared by the swipe
 * handler and childAddedOrSaved, and both check it for null first. Adding and editing happen in a
 * ChildFragment stacked over this one, which reports saves back through childAddedOrSaved so that,
 * once a list exists, it is patched in place rather than reloaded.
 */
package com.veltedor.MyAppUI.Children;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppUI.R;

import java.util.List;

public class ChildrenFragment extends Fragment implements ChildFragment.ChildFragmentCallback {
    private RecyclerView listView;

    private MenuItem addCamperMenuItem;
    /**
     * Null until the first successful loadChildren result, then replaced by each later one;
     * anything that uses it must check for null first.
     */
    private ChildrenRecyclerViewAdapter adapter;

    public ChildrenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_children, container, false);
        this.listView = view.findViewById(R.id.listView);
        this.listView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // Drag flags of 0 and LEFT as the only swipe direction: rows cannot be reordered, and only
        // a left swipe reaches onSwiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
                {

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
                    {
                        if (adapter == null){
                            return;
                        }

                        // The position is read now, before the dialog, and is used once the server
                        // confirms the deletion to drop the same row from the adapter.
                        final int position = viewHolder.getAdapterPosition();
                        final Child item = adapter.getItem(viewHolder.getAdapterPosition());
                        // The swiped row has already slid out of view; answering No calls
                        // notifyDataSetChanged so it is drawn back, while Yes asks the server to
                        // delete the child by its id.
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.remove_child)
                            .setPositiveButton(R.string.yes,
                                    (dialog, which)->
                                            MembersManager.deleteChild(item.id, new ApiServiceCallback<GenericJsonSerializableObject>(){
                                        @Override
                                        public void result(GenericJsonSerializableObject data, ApiServiceErrorInfo errorInfo) {
                                            if (errorInfo != null){
                                                new AlertDialog.Builder(ChildrenFragment.this.getActivity()).setMessage(
                                                        errorInfo.errorMessage).setPositiveButton(android.R.string.ok, null)
                                                        .show();
                                                // the swiped row comes back, as the child is still there
                                                adapter.notifyDataSetChanged();
                                                return;
                                            }

                                            // On success the row is removed locally; the list is
                                            // not fetched again.
                                            adapter.remove(position);
                                            super.result(data, errorInfo);
                                        }
                                    }))
                        .setNegativeButton(R.string.no, (dialog, which) -> adapter.
                                notifyDataSetChanged()).show();
                    }
                });
        itemTouchHelper.attachToRecyclerView(this.listView);

        // Assumes the host activity is an AppCompatActivity with a support action bar; the bar is
        // shown here and hidden again in onDestroyView.
        ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.my_campers);
        actionBar.show();
        this.setHasOptionsMenu(true);

        // Each new view starts a fetch, whose list is set on that view.
        this.loadChildren();
        return view;
    }

    @Override
    public void onDestroyView(){
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().hide();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items left by other fragments do not stay next to this one's.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        // The shared edit menu item is reused and retitled, and onOptionsItemSelected recognises
        // it by that title text rather than by its id.
        this.addCamperMenuItem = menu.findItem(R.id.actionEdit);
        this.addCamperMenuItem.setTitle(this.getString(R.string.add_camper));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!item.getTitle().equals(this.getString(R.string.add_camper))){
            return false;
        }

        ChildFragment fragment = new ChildFragment();
        // childId is 0 here, whereas tapping a row passes that child's id; setting this fragment
        // as callback lets a save reach childAddedOrSaved.
        fragment.childId = 0;
        fragment.callback = this;
        // The ChildFragment is added, not swapped in, to the container holding this fragment's
        // view, so this list stays beneath it; the back stack entry lets Back remove it again.
        this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .add
                (((ViewGroup) this.getView().getParent()).getId(), fragment, "child").
                addToBackStack(fragment.toString()).commit();

        super.onOptionsItemSelected(item);
        return true;
    }

    void loadChildren() {

        MembersManager.getChildren(new ApiServiceCollectionCallback<Child>(){
            @Override
            public void result(List<Child> data, ApiServiceErrorInfo errorInfo) {
                // Either an error or a null list counts as a failure; the server's message is
                // shown when there is one, otherwise the generic update error text.
                if (errorInfo != null || data == null) {
                    new AlertDialog.Builder(ChildrenFragment.this.getActivity()).setMessage(
                            errorInfo != null ? errorInfo.errorMessage :
                                    ChildrenFragment.this.getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null).show();
                    return;
                }

                // Every successful load shows its list on the current view; this.adapter stays null
                // until the first one.
                adapter = new ChildrenRecyclerViewAdapter(data, ChildrenFragment.this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called by ChildFragment after a save; before any list has loaded, the list is loaded anew.
     */
    @Override
    public void childAddedOrSaved(Child child) {
        // Once a list exists, updateData renames the row whose id matches the saved child, or
        // appends the child when none does.
        if (this.adapter == null)
            loadChildren();
        else
            this.adapter.updateData(child);
    }
}
