/*
 * A tab fragment that lists contacts through a ContactsArrayAdapter in one of three modes:
 * Organization, Members or Search. Two buttons switch between the organization and member lists.
 * The search action view switches to Search while it is expanded and goes back to the earlier mode
 * when it collapses, and the adapter filters on every keystroke. Tapping a member row opens a
 * MemberDetailFragment on the back stack; any open query is saved first, so tabBecameVisible can
 * reopen the search. dataLoaded updates the empty message and fast scrolling once rows are
 * available.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.FastScrollHelper;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class ContactsFragment extends TabBarFragment {

  private MenuItem searchMenuItem;
  private SearchView searchView;
  private ListView listView;
  private View buttonArea;
  private Button organizationButton;
  private Button membersButton;
  private TextView messageTextView;

  private ContactsArrayAdapter adapter;
  /**
   * Mode in use when search expanded; restored when search collapses.
   */
  private ContactsArrayAdapter.ViewMode preSearchViewMode;
  /**
   * Query saved when a detail view opens; null means there is nothing to restore.
   */
  private String previousSearchText = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

    buttonArea = rootView.findViewById(R.id.buttonArea);
    organizationButton = (Button)rootView.findViewById(R.id.organizationButton);
    membersButton = (Button)rootView.findViewById(R.id.membersButton);
    listView = (ListView) rootView.findViewById(R.id.listView);
    messageTextView = (TextView) rootView.findViewById(R.id.messageTextView);

    adapter = new ContactsArrayAdapter(getContext(), 0, this);

    listView.setAdapter(adapter);

    // setupButtons must run before showHelpOverlay, which reads the visibility setupButtons gives
    // the button area.
    setupButtons();

    applyTheme();

    showHelpOverlay();

    return rootView;
  }

  private void applyTheme()
  {
    ApplicationTheme appTheme = ThemeManager.currentTheme;

    // The dark background marks the selected button, the same pairing switchToViewMode uses for
    // Organization mode.
    organizationButton.setTextColor(appTheme.lightTextColor);
    organizationButton.setBackgroundColor(appTheme.mainThemeDarkColor);

    membersButton.setTextColor(appTheme.lightTextColor);
    membersButton.setBackgroundColor(appTheme.mainThemeLightColor);

    FastScrollHelper.setFastScrollThumbColor(listView, appTheme.accentColor);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.search, menu);

    searchMenuItem = menu.findItem(R.id.search);
    searchView = (SearchView) searchMenuItem.getActionView();

    int defaultOptions = searchView.getImeOptions();
    // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a full-screen edit field in
    // landscape, so the list stays visible while typing.
    searchView.setImeOptions(defaultOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Submit is consumed without action, because results already update as the user types.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        adapter.search(s);
        return true;
      }
    });

    MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // Null when the item collapses without an earlier expand, and then the mode is left
        // unchanged.
        if (preSearchViewMode != null) {
          switchToViewMode(preSearchViewMode);
        }
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // The mode is recorded before switching, since afterwards the adapter reports Search.
        preSearchViewMode = adapter.getViewMode();
        switchToViewMode(ContactsArrayAdapter.ViewMode.Search);
        return true;
      }
    });
  }

  @Override
  public void tabBecameVisible() {
    restoreSearch();
  }

  private void restoreSearch()
  {
    // The menu item is null until onCreateOptionsMenu has run.
    if (searchMenuItem != null) {
      searchMenuItem.setVisible(true);

      if (previousSearchText != null) {
        // The item is expanded first, then the query is set without submitting, then the view is
        // de-iconified so the text field shows.
        searchMenuItem.expandActionView();
        searchView.setQuery(previousSearchText, false);
        searchView.setIconified(false);
        // restored once; a search the user closes stays closed
        previousSearchText = null;
      }
    }
  }

  private void setupButtons()
  {
    // The buttons are hidden at first and shown only from the callback when the product has the
    // DisplayMemberList bit and the organization's DisplayMemberList feature is missing or "true"
    // in any case, e.g. "TRUE" shows them and "false" leaves them hidden.
    if ((OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0))
    {
      buttonArea.setVisibility(View.GONE);

      OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
        @Override
        public void result(Organization result, ApiServiceErrorInfo error) {
          if (error == null && result != null) {
            String optin = result.getFeatureValue("DisplayMemberList");
            if (optin == null || optin.toLowerCase().equals("true")) {
              buttonArea.setVisibility(View.VISIBLE);
            }
          }
        }
      }, null);
    }
    else {
      buttonArea.setVisibility(View.GONE);
    }

    organizationButton.setText(ApiUtilities.capitalizeEachWord(AppContext.organizationType));
    membersButton.setText(ApiUtilities.capitalizeEachWord(this.getString(R.string.members)));

    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // One listener serves both buttons and picks the mode by the identity of the tapped view.
        switchToViewMode(view == organizationButton ? ContactsArrayAdapter.ViewMode.Organization : ContactsArrayAdapter.ViewMode.Members);
      }
    };

    organizationButton.setOnClickListener(listener);
    membersButton.setOnClickListener(listener);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getViewMode() != ContactsArrayAdapter.ViewMode.Members && adapter.getViewMode() != ContactsArrayAdapter.ViewMode.Search) {
          // No detail view is shown for Organization.
          return;
        }

        // A detail view opens only when the product has the ProfessionalInfo bit.
        if ((OrganizationManager.product.featureFlags & Product.ProfessionalInfo) != 0) {
          ContactsContactListItem listItem = (ContactsContactListItem)view;
          // Rows never configured with a Member have no member to show.
          if (listItem.member == null) {
            return;
          }

          MemberDetailFragment fragment = new MemberDetailFragment();

          fragment.member = listItem.member;

          // The query is saved only while the search view is open, and the keyboard is then hidden
          // before the search collapses.
          previousSearchText = searchView != null && !searchView.isIconified() ? searchView.getQuery().toString() : null;

          if (previousSearchText != null) {
            collapseSearch(view);
          }

          // The search item stays hidden while the detail view is on top, and restoreSearch shows
          // it again.
          searchMenuItem.setVisible(false);

          MenuItemCompat.collapseActionView(searchMenuItem);

          searchMenuItem.setVisible(false);

          // The detail fragment is added over the container rather than replacing it, and the back
          // stack entry lets Back return to the list.
          ContactsFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
              .add(R.id.fragment_container, fragment, fragment.toString())
              .addToBackStack(fragment.toString())
              .commit();
        }
      }
    });
  }

  private void collapseSearch(View view)
  {
    hideKeyboardFrom(this.getContext(), view);

    MenuItemCompat.collapseActionView(searchMenuItem);
  }

  private static void hideKeyboardFrom(Context context, View view) {
    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Choosing the current mode again does nothing, so the list is not reset or scrolled.
   */
  private void switchToViewMode(final ContactsArrayAdapter.ViewMode viewMode) {
    if (adapter.getViewMode() == viewMode) {
      return;
    }

    adapter.setViewMode(viewMode);

    listView.smoothScrollToPosition(0);

    ApplicationTheme appTheme = ThemeManager.currentTheme;

    if (viewMode == ContactsArrayAdapter.ViewMode.Search) {
      organizationButton.setVisibility(View.GONE);
      membersButton.setVisibility(View.GONE);
      // In Search mode the message shows when no rows match.
      messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
    else {
      organizationButton.setVisibility(View.VISIBLE);
      membersButton.setVisibility(View.VISIBLE);

      if (viewMode == ContactsArrayAdapter.ViewMode.Organization) {
        organizationButton.setBackgroundColor(appTheme.mainThemeDarkColor);
        membersButton.setBackgroundColor(appTheme.mainThemeLightColor);

        // The options menu, and with it search, is available only in Members mode.
        this.setHasOptionsMenu(false);
      }
      else {
        organizationButton.setBackgroundColor(appTheme.mainThemeLightColor);
        membersButton.setBackgroundColor(appTheme.mainThemeDarkColor);

        this.setHasOptionsMenu(true);
      }
    }
  }

  public void dataLoaded() {
    // The message also shows when the adapter does not exist yet.
    messageTextView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

    if (listView != null && adapter != null) {
      // Fast scrolling turns on only in Members mode with more than 100 rows, e.g. 101 rows turn
      // it on and 100 leave it off. The same flag sets the adapter's extra right margin.
      boolean showFastScroll = adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Members && adapter.getCount() > 100;

      listView.setFastScrollEnabled(showFastScroll);

      adapter.setExtraRightMargin(showFastScroll);
    }
  }

  private void showHelpOverlay()
  {
    if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
      return;
    }

    // The overlay points at the members button, so it is skipped while the button area is hidden.
    if (buttonArea.getVisibility() != View.VISIBLE)
      return;

    MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(getActivity(), "ContactsFragment");

    // The overlay text is filled with the capitalized organization type.
    showcaseSequence.addSequenceItem(
        HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), membersButton,
            String.format(getString(R.string.overlay_text_contacts_members_button), ApiUtilities.capitalizeEachWord(AppContext.organizationType))));

    showcaseSequence.start();
  }
}
