/*
 * A list row that shows one person, either an organization contact or a member, with a circular
 * photo or initials, a name, an optional title, company and industries, and call and email
 * buttons. After inflation, onFinishInflate looks up the child views and applies the current theme
 * colors. Callers then use one of the two public configCell overloads, and both feed the private
 * configCell that fills the shared fields. The department string saved during configuration later
 * decides which statistics action a call or email tap logs.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class ContactsContactListItem extends FrameLayout {

  private View listItemLayout;
  private View photoLayout;
  private ImageView profileImageView;
  private TextView initialsTextView;
  private TextView nameTextView;
  private TextView titleTextView;
  private TextView companyTextView;
  private TextView industriesTextView;
  private Button callButton;
  private Button emailButton;
  /**
   * Set only by the Member overload and read by the fragment's item-click handler, which opens no
   * detail view while it is null.
   */
  public Member member;
  /**
   * Department name from the last configuration; null or empty makes sendStatisticsUpdate log
   * MemberCommunication instead of ContactCommunication.
   */
  private String department;

  public ContactsContactListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    listItemLayout = findViewById(R.id.listItemLayout);
    photoLayout = findViewById(R.id.photoLayout);
    profileImageView = (ImageView)findViewById(R.id.profileImageView);
    initialsTextView = (TextView)findViewById(R.id.initialsTextView);
    nameTextView = (TextView)findViewById(R.id.nameTextView);
    titleTextView = (TextView)findViewById(R.id.titleTextView);
    companyTextView = (TextView)findViewById(R.id.companyTextView);
    industriesTextView = (TextView)findViewById(R.id.industriesTextView);
    callButton = (Button)findViewById(R.id.callButton);
    emailButton = (Button)findViewById(R.id.emailButton);

    // The icon font is applied only at runtime, not in the layout editor preview.
    if (!isInEditMode()) {
      final Typeface tf = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
      FontManager.markAsIconContainer(this, tf);
    }

    applyTheme();
  }

  private void applyTheme()
  {
    ApplicationTheme appTheme = ThemeManager.currentTheme;

    ResourceHelper.setBackgroundColorForDrawable(photoLayout, appTheme.accentColor);
    callButton.setTextColor(appTheme.iconColor);
    emailButton.setTextColor(appTheme.iconColor);
  }

  /**
   * Configs the cell into Organization View
   * @param contact
   */
  public void configCell(final Contact contact, final Department department, int extraRightMargin)
  {
    // Company and industry rows are hidden because this path never fills them, so text left by an
    // earlier Member configuration of the same view is not shown.
    configCell(contact.id, contact.firstName, contact.lastName, contact.title, (department == null ? null : department.name), contact.photo, contact.phoneNumber, contact.emailAddress, extraRightMargin);

    companyTextView.setVisibility(View.GONE);
    industriesTextView.setVisibility(View.GONE);
  }

  /**
   * Configs the cell into Members View
   * @param member
   */
  public void configCell(final Member member, int extraRightMargin)
  {
    this.member = member;
    // Title and department are passed as null: the title is filled afterwards by
    // updateProfessionalInfo, and the null department makes taps log as member communication.
    configCell(member.id, member.firstName, member.lastName, null, null, member.photo, member.phoneNumber, member.emailAddress, extraRightMargin);

    updateProfessionalInfo(member);
  }

  /**
   * Configs the cell with the given person's details
   * @param contactId
   * @param firstName
   * @param lastName
   * @param title
   * @param department
   * @param photo
   * @param phoneNumber
   * @param emailAddress
   * @param extraRightMargin
   */
  private void configCell(final int contactId, final String firstName, final String lastName, String title, String department, ImageAsset photo, final String phoneNumber, final String emailAddress, int extraRightMargin)
  {
    // Kept for sendStatisticsUpdate, which runs later when a button is tapped.
    this.department = department;

    // Initials come from the first character of each non-empty part, e.g. "Anna" and "Berg" give
    // "AB", only "Anna" gives "A", and neither gives "".
    String initial = ApiUtilities.isStringNullOrEmpty(firstName) ? "" : String.valueOf(firstName.charAt(0));
    initial += ApiUtilities.isStringNullOrEmpty(lastName) ? "" : String.valueOf(lastName.charAt(0));

    // Photo and initials go to the helper together, and the helper decides which of them is shown.
    ImageAssetImageView.loadAssetIntoCircularView(profileImageView, photo, initialsTextView, initial);

    // A missing name part is left out.
    nameTextView.setText(String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName).trim());

    // A null or empty title hides the row, so on the Member path the title stays hidden unless
    // professional info supplies one.
    if (ApiUtilities.isStringNullOrEmpty(title)) {
      titleTextView.setVisibility(GONE);
    }
    else {
      titleTextView.setVisibility(VISIBLE);
      titleTextView.setText(title);
    }

    if (ApiUtilities.isStringNullOrEmpty(phoneNumber)) {
      callButton.setVisibility(GONE);
    }
    else {
      callButton.setVisibility(VISIBLE);

      // The listener is replaced on every configuration, so the captured id, number and address
      // always belong to the person shown now.
      callButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The tap is logged before the dialer or mail app is launched.
          sendStatisticsUpdate(contactId, StatisticsManager.ContactType.Phone);

          LauncherUtilities.callNumber(getContext(), phoneNumber);
        }
      });
    }

    if (ApiUtilities.isStringNullOrEmpty(emailAddress)) {
      emailButton.setVisibility(GONE);
    }
    else {
      emailButton.setVisibility(VISIBLE);

      emailButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          sendStatisticsUpdate(contactId, StatisticsManager.ContactType.Email);

          LauncherUtilities.email(getContext(), emailAddress);
        }
      });
    }

    // Only the right margin is replaced, in pixels, and the cast requires the row's parent to give
    // it margin layout params. Setting the params back applies the change.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)listItemLayout.getLayoutParams();
    params.setMargins(params.leftMargin, params.topMargin, extraRightMargin, params.bottomMargin);
    listItemLayout.setLayoutParams(params);
  }

  /**
   * Updates the UI with professional info.
   * @param member
   */
  private void updateProfessionalInfo(Member member) {
    // Professional info is shown when no product is loaded or when the product has the
    // ProfessionalInfo bit; otherwise only company and industries are hidden, and the title keeps
    // the state configCell gave it.
    if (OrganizationManager.product == null || (OrganizationManager.product.featureFlags & Product.ProfessionalInfo) != 0) {
      if (member == null || member.professionalInfo == null) {
        titleTextView.setVisibility(View.GONE);
        companyTextView.setVisibility(View.GONE);
        industriesTextView.setVisibility(View.GONE);
      }
      else {
        ProfessionalInfo info = member.professionalInfo;

        // Visibility follows the empty check, but text is set only when the value is non-null, so
        // an empty title keeps its old text while hidden.
        titleTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(info.title) ? GONE : VISIBLE);
        companyTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(info.companyName) ? GONE : VISIBLE);

        if (info.title != null) {
          titleTextView.setText(info.title);
        }
        if (info.companyName != null) {
          companyTextView.setText(info.companyName);
        }

        // A null industry list becomes "", which hides the industries row.
        String industryText = info.industryIds == null ? "" : Industry.getStringFromList(info.industryIds);
        industriesTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(industryText) ? GONE : VISIBLE);
        industriesTextView.setText(industryText);
      }
    }
    else {
      companyTextView.setVisibility(View.GONE);

      industriesTextView.setVisibility(View.GONE);
    }
  }

  private void sendStatisticsUpdate(final int contactId, StatisticsManager.ContactType contactType)
  {
    // Every Member row and any Contact without a department name log MemberCommunication; only
    // rows with a department log ContactCommunication.
    if (ApiUtilities.isStringNullOrEmpty(department)) {
      StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, contactId, "ContactType", String.valueOf(contactType.getValue()));
    }
    else {
      StatisticsManager.logEvent(StatisticsManager.ActionType.ContactCommunication, contactId, "ContactType", String.valueOf(contactType.getValue()));
    }
  }
}
