package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.StatisticsService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class StatisticsManager {
	private static boolean isSessionStarted;

	/**
	 * The numeric values are what the statistics service receives, so existing numbers must not be
	 * renumbered.
	 */
	public enum DeviceType {
		iOS(1),
		Android(2);
		private int _value;

		DeviceType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum LoginType {
		Email(1),
		Facebook(2),
		Automatic(3);
		private int _value;

		LoginType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum OrgInfoType {
		WelcomeScreen(1), Website(2), Directions(3), Phone(4);
		private int _value;

		OrgInfoType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum MoreInfoType {
		OrgInfo(1),
		Profile(2),
		Settings(3),
		Sponsor(4),
		Location(5),
		Link(6),
		Children(7);
		private int _value;

		MoreInfoType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum ShareToType {
		Unknown(0),
		Email(1),
		Sms(2),
		PhotoLibrary(3),
		Twitter(4),
		Facebook(5);
		private int _value;

		ShareToType(int value) {
			_value = value;
		}

		/**
		 * The first matching rule wins, so a package name containing both "email" and "facebook"
		 * maps to Email. Throws on a null name.
		 */
		public static ShareToType ShareToTypeFromString(String packageName) {
			String packageNameLower = packageName.toLowerCase();

			if (packageNameLower.contains("email") || packageNameLower.contains("android.gm")) {
				return Email;
			} else if (packageNameLower.contains("message") || packageNameLower.contains("mms")) {
				return Sms;
			} else if (packageNameLower.contains("photo")) {
				return PhotoLibrary;
			} else if (packageNameLower.contains("facebook")) {
				return Facebook;
			} else if (packageNameLower.contains("twitter")) {
				return Twitter;
			} else {
				return Unknown;
			}
		}

		public int getValue() {
			return _value;
		}
	}

	public enum ContentType {
		Unknown(0),

		News(1),
		Event(2),
		Photo(3),
		Facebook(4),
		Twitter(5),
		Instagram(6);

		private int _value;

		ContentType(int value) {
			_value = value;
		}

		/**
		 * Matching ignores case. "newsevent" maps to News while "event" maps to Event, and
		 * unrecognised names map to Unknown. Throws on a null name.
		 */
		public static ContentType ContentTypeFromString(String contentName) {
			if (contentName.equalsIgnoreCase("newsevent")) {
				return News;
			} else if (contentName.equalsIgnoreCase("event")) {
				return Event;
			} else if (contentName.equalsIgnoreCase("photo") || contentName.equalsIgnoreCase("imageasset")) {
				return Photo;
			} else if (contentName.equalsIgnoreCase("facebook")) {
				return Facebook;
			} else if (contentName.equalsIgnoreCase("twitter")) {
				return Twitter;
			} else if (contentName.equalsIgnoreCase("instagram")) {
				return Instagram;
			} else {
				return Unknown;
			}
		}

		public int getValue() {
			return _value;
		}
	}

	public enum ActionType {
		Login(1),                    // login via email/facebook
		ViewSelected(2),            // viewing the selected index within the view type (NewsEvent list will have the ID of the NewsEvent)
		AlbumViewed(3),                // viewing a specific photo album (the value here will be the AlbumId)
		ContentShared(4),            // sharing NewsEvent, Photo or Album content
		OrgInfoRequested(5),        // welcome screen, website, directions, phone number
		MoreInfoSelected(6),        // user info is being viewed
		SponsorViewed(7),            // view a specific sponsor by ID
		SponsorLinkViewed(8),        // view a specific sponsor link (attach the link ID)
		MemberCommunication(9),        // view a link to email or call a given member (attach the other member's ID, include your ID as a key value pair)
		ContactCommunication(10),    // view a link to email or call a given organization contact (attach the org contact ID, include your user id as a key value pair)
		UserRegistration(11),        // you just created an account with this app
		NewsItemViewed(12),        // you just tapped on a news item to view the details
		EventViewed(13);           // you just tapped on an event item to view the details
		private int _value;

		ActionType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum ContactType {
		Phone(1),
		Email(2);
		private int _value;

		ContactType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public enum ViewType {
		News(1),
		Events(2),
		Photos(3),
		Contacts(4),
		More(5),
		NotificationList(6),
		Facebook(7),
		Instagram(8);
		private int _value;

		ViewType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	/**
	 * Does nothing; the context is ignored.
	 */
	public static void initializeStatistics(AppContext context) {
	}

	/*
   * log an event with an ActionType only (where you don't need to pass a value as the second parameter)
   */
	public static void logEvent(StatisticsManager.ActionType actionType) {
		// -1 stands for "no value" for actions that carry no id.
		logEvent(actionType, -1);
	}

	/*
   * log an event
   */
	public static void logEvent(StatisticsManager.ActionType actionType, final int value, String... attributes) {
		StatisticsService.logEvent(actionType, value, attributes);
	}
}
