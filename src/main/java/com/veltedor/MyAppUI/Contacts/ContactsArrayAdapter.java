/*
 * Feeds a sectioned list showing either organization contacts grouped under department headers or
 * members grouped under the first letter of their last name, with a free-text filter over members.
 * setViewMode switches between the three modes; Organization and Members reuse cached departments
 * or members and fetch them only when the cache is empty. Every rebuild clears the rows, adds
 * header and entry ListItems, notifies the owning ContactsFragment through dataLoaded and
 * refreshes. The section arrays departmentNames and memberLetters, set during those rebuilds,
 * drive the SectionIndexer methods used for fast scrolling.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContactsArrayAdapter extends ArrayAdapter<ContactsArrayAdapter.ListItem>
        implements SectionIndexer {

    enum ViewMode {
        Organization, Members, Search
    }

    /**
     * One row of the list; type says which fields are set: title for a header, member for a member
     * row, contact plus its department for a contact row.
     */
    class ListItem {
        /**
         * The three type values double as view types, so they must stay within 0 to
         * getViewTypeCount() - 1.
         */
        final static int ITEM_TYPE_HEADER = 0;
        final static int ITEM_TYPE_ITEM_MEMBER = 1;
        final static int ITEM_TYPE_ITEM_CONTACT = 2;

        public int type;
        public String title;
        public Member member;
        public Contact contact;
        public Department department;

        ListItem(String title){
            this.type = ITEM_TYPE_HEADER;
            this.title = title;
        }

        ListItem(Member member){
            this.type = ITEM_TYPE_ITEM_MEMBER;
            this.member = member;
        }

        ListItem(Contact contact, Department department){
            this.type = ITEM_TYPE_ITEM_CONTACT;
            this.contact = contact;
            this.department = department;
        }
    }

    /**
     * One name per department, including departments with no contacts and so no header row; its
     * indexes line up with departments, which getPositionForSection relies on.
     */
    private String[] departmentNames;
    private String[] memberLetters;
    private List<Member> members = new ArrayList<>();
    private List<Department> departments = new ArrayList<>();

    /**
     * Members keyed by the first letter of their last name, from the last grouping; search results
     * replace it while members keeps the full list.
     */
    private Map<String, List<Member>> groupedMembers;

    private ViewMode viewMode = ViewMode.Organization;

    private ContactsFragment fragment;

    /**
     * Lowercased text of the last search, or null after a mode change so that the next search
     * always runs.
     */
    private String currentSearchString = null;
    private List<List<Contact>> searchResults  = new ArrayList<>();

    /**
     * Static, so it is shared by all instances and replaced by each constructor with one from that
     * constructor's context.
     */
    private static LayoutInflater inflater = null;

    private int rightMargin;

    ContactsArrayAdapter(Context context, int resource, ContactsFragment fragment) {
        super(context, resource);
        this.fragment = fragment;
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The adapter starts in Organization mode, so constructing it already starts loading
        // departments.
        this.updateContacts();
    }

    ViewMode getViewMode(){
        return viewMode;
    }

    void setViewMode(ViewMode mode){
        // Setting the current mode again does nothing, so it neither refetches nor clears a
        // search.
        if (this.viewMode == mode)
            return;

        this.viewMode = mode;
        this.currentSearchString = null;
        if (mode == ViewMode.Search){
            // With currentSearchString just reset to null, search("") is not skipped and shows
            // every cached member; nothing is fetched in this mode.
            this.search("");
        }
        else if (mode == ViewMode.Organization){
            this.updateContacts();
        }
        else if (mode == ViewMode.Members){
            this.updateMembers();
        }
        else {
            this.search("");
        }
    }
    void setExtraRightMargin(boolean added){
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // 40 dp or 0 converted to pixels, e.g. 80 px on a screen with density 2; rows pick it up
        // when next drawn, as nothing is refreshed here.
        int dp = added ? 40 : 0;
        this.rightMargin = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private void updateContacts(){
        // Departments loaded before are reused without a request; an empty result counts as not
        // loaded, so it is fetched again.
        if (!ApiUtilities.isCollectionNullOrEmpty(this.departments)) {
            this.updateAdapterWithDepartmentsList(this.departments, null);
            return;
        }

        // Organization, industries and departments are requested one after another, each from
        // inside the previous result; errors from the first two are not checked, and only the
        // departments result and its error reach the list.
        OrganizationManager.getOrganization(false,
                new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization data, ApiServiceErrorInfo errorInfo) {
                IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                    @Override
                    public void result(List<Industry> data, ApiServiceErrorInfo errorInfo) {
                        OrganizationManager.getDepartments(new ApiServiceCollectionCallback<Department>(){
                            @Override
                            public void result(List<Department> data, ApiServiceErrorInfo errorInfo)
                            {
                                ContactsArrayAdapter.this.updateAdapterWithDepartmentsList(data, errorInfo);
                            }
                        });
                    }
                });
            }
        }, null);
    }

    private void updateAdapterWithDepartmentsList(List<Department> data,
                                                  ApiServiceErrorInfo errorInfo) {
        // errorInfo is not consulted here; null data is treated as an empty list.
        this.departments = (data == null) ? new ArrayList<>() : data;
        List<String> departmentNames = new ArrayList<>();

        this.clear();
        for (Department department : this.departments) {
            departmentNames.add(department.name);
            // A department without contacts still gets a name in departmentNames but no header or
            // rows.
            if (ApiUtilities.isCollectionNullOrEmpty(department.contacts))
                continue;

            this.add(new ListItem(department.name));

            for (Contact contact : department.contacts)
                this.add(new ListItem(contact, department));
        }
        this.fragment.dataLoaded();
        this.departmentNames = new String[this.departments.size()];
        departmentNames.toArray(this.departmentNames);
        this.notifyDataSetChanged();
    }

    private void updateMembers(){
        // Same caching rule as updateContacts: only a null or empty members list triggers a fetch.
        if (!ApiUtilities.isCollectionNullOrEmpty(this.members)) {
            this.updateAdapterWithMembersList(this.members, null);
            return;
        }

        // Both callbacks given to getMembers rebuild the list the same way, so each one that fires
        // shows its members.
        OrganizationManager.getMembers(
            new ApiServiceCollectionCallback<Member>() {
                @Override
                public void result(List<Member> data, ApiServiceErrorInfo errorInfo) {
                    ContactsArrayAdapter.this.updateAdapterWithMembersList(data, errorInfo);
                }
            },
            new ApiServiceCollectionCallback<Member>() {
                @Override
                public void result(List<Member> data, ApiServiceErrorInfo errorInfo) {
                    ContactsArrayAdapter.this.updateAdapterWithMembersList(data, errorInfo);
                }
            }
        );
    }

    private void updateAdapterWithMembersList(List<Member> data, ApiServiceErrorInfo errorInfo){
        // Any error discards the data, leaving an empty list that the next updateMembers call will
        // fetch again.
        if (data == null || errorInfo != null)
            data = new ArrayList<>();

        this.members = data;
        this.updateListByGroupingMembers(data);
    }

    private void updateListByGroupingMembers(List<Member> data){
        // Example grouping: Adams, Baker and Brown give the keys A and B. Members without a last
        // name get the key "", which sorts before every letter, so their header comes first; keys
        // are case-sensitive, so a lowercase initial forms its own group after the uppercase ones.
        this.groupedMembers = CollectionUtilities.groupBy(data, new CollectionUtilities.GroupByKeyPredicate<String, Member>() {
            @Override
            public String getKey(Member model) {
                if (ApiUtilities.isStringNullOrEmpty(model.lastName)){
                    return "";
                }
                else {
                    return String.valueOf(model.lastName.charAt(0));
                }
            }
        });
        this.clear();
        // Sorted so headers appear in order and memberLetters is ordered, which
        // getPositionForSection depends on when it stops at the first letter not before the chosen
        // one.
        List<String> letters = new ArrayList<String>(this.groupedMembers.keySet());
        Collections.sort(letters);

        for (String letter : letters){
            this.add(new ListItem(letter));
            for (Member member : this.groupedMembers.get(letter)){
                this.add(new ListItem(member));
            }
        }

        this.memberLetters = new String[letters.size()];
        letters.toArray(this.memberLetters);
        this.fragment.dataLoaded();
        this.notifyDataSetChanged();
    }

    void search(String search) {

        // Search ignores case: the query and each compared field are lowercased before contains.
        String lowercaseSearch = search.toLowerCase();

        // A query equal to the last one, ignoring case, returns at once without rebuilding.
        if (lowercaseSearch.equals(this.currentSearchString)){
            return;
        }

        this.currentSearchString = lowercaseSearch;
        if (ApiUtilities.isStringNullOrEmpty(search)){
            // An empty query shows all cached members; this.members itself is never replaced by
            // search results.
            this.updateListByGroupingMembers(this.members);
            return;
        }

        // A member matches when the query is contained in the first or last name, the professional
        // title, the company name, or the name of any industry listed in industryIds; null fields
        // simply do not match, e.g. "eng" matches the title "Engineer".
        List<Member> results = CollectionUtilities.where(this.members, new CollectionUtilities.Predicate<Member>() {
            @Override
            public boolean evaluate(Member model) {
                return
                    (model.firstName != null && model.firstName.toLowerCase().contains(lowercaseSearch))
                ||  (model.lastName != null && model.lastName.toLowerCase().contains(lowercaseSearch))
                ||  (model.professionalInfo != null && (
                        (model.professionalInfo.title != null && model.professionalInfo.title.toLowerCase().contains(
                                lowercaseSearch))
                    ||  (model.professionalInfo.companyName != null && model.professionalInfo.companyName.toLowerCase().contains(
                                lowercaseSearch))
                    ||  (CollectionUtilities.first(IndustriesManager.getIndustriesForIds(
                            model.professionalInfo.industryIds), new CollectionUtilities.Predicate<Industry>() {
                            @Override
                            public boolean evaluate(Industry model) {
                                return model.name.toLowerCase().contains(lowercaseSearch);
                            }
                        }) != null)
                ));
            }
        });
        updateListByGroupingMembers(results);
    }

    @Override
    public int getItemViewType(int position) {
        // The row type stored in ListItem is returned as the view type, so ListView hands getView
        // recycled views of the matching kind.
        return this.getItem(position).type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = this.getItemViewType(position);
        switch (type){
            case ListItem.ITEM_TYPE_HEADER:
                // A recycled view is reused only when it is of the needed class; otherwise a new
                // one is inflated.
                SimpleListHeader headerView = (view instanceof SimpleListHeader)
                        ? (SimpleListHeader) view
                        : (SimpleListHeader) inflater.inflate(
                                R.layout.fragment_simple_list_header, parent, false);
                headerView.configCell(this.getItem(position).title);
                return headerView;
            case ListItem.ITEM_TYPE_ITEM_MEMBER:
                ContactsContactListItem memberView = (view instanceof ContactsContactListItem)
                        ? (ContactsContactListItem) view
                        : (ContactsContactListItem) inflater.inflate(
                        R.layout.fragment_contacts_contact_list_item, parent, false);
                // Member and contact rows share one layout and class and differ only in which
                // configCell overload fills them, each with the current extra right margin.
                memberView.configCell(this.getItem(position).member, this.rightMargin);
                return memberView;
            case ListItem.ITEM_TYPE_ITEM_CONTACT:
                ContactsContactListItem contactView = (view instanceof ContactsContactListItem)
                        ? (ContactsContactListItem) view
                        : (ContactsContactListItem) inflater.inflate(
                        R.layout.fragment_contacts_contact_list_item, parent, false);
                ListItem item = this.getItem(position);
                contactView.configCell(item.contact, item.department, this.rightMargin);
                return contactView;
        }
        return null;
    }

    @Override
    public Object[] getSections() {
        // Search mode shares the member letters with Members mode.
        return (this.viewMode == ViewMode.Organization) ? this.departmentNames : this.memberLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // Adds up rows, one header plus its entries per group, until the chosen group (for
        // members, the first group whose letter sorts at or after it); for example, groups of 2
        // and 3 members put the third section at row 7.
        int position = 0;
        if (this.viewMode == ViewMode.Organization) {
            for (int i = 0; i < section && i < this.departments.size(); i++) {
                Department department = this.departments.get(i);
                // departments without contacts have no rows in the list
                if (ApiUtilities.isCollectionNullOrEmpty(department.contacts))
                    continue;
                position += 1 + department.contacts.size();
            }
            return position;
        }
        else{
            String letter = this.memberLetters[section];
            for (int i = 0, count = this.memberLetters.length; i < count; i++){
                String key = this.memberLetters[i];
                if (key.compareTo(letter) >= 0){
                    return position;
                }

                List<Member> list = this.groupedMembers.get(key);
                position += 1 + list.size();
            }

            return position;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section of the nearest header at or above the row, so the fast-scroll label follows
        // the scroll position.
        for (int row = Math.min(position, this.getCount() - 1); row >= 0; row--) {
            if (this.getItem(row).type == ListItem.ITEM_TYPE_HEADER) {
                // indexOf gives -1 when the header title is not among the current sections, which
                // becomes section 0.
                return Math.max(0, Arrays.asList(this.getSections()).indexOf(this.getItem(row).title));
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
