package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * Manages cached organization data until the cache is cleared.
 */
public class OrganizationManager {
	/**
	 * Static caches that live until clearCache runs, which logout triggers.
	 */
	private static Organization organization;
	private static List<Member> members;

	/**
	 * Only filled when getOrganization is called with includeProduct set.
	 */
	public static Product product;

	public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
		// load a list of organizations
		OrganizationService.getOrganizations(callback);
	}

	public static void clearCache() {
		organization = null;
		product = null;

		members = null;
	}

	public static Organization getOrganizationImmediate() {
		return organization;
	}

	/**
	 * Uses the same cache and web callback rules as MembersManager.getMember. An error never
	 * replaces the cached organization.
	 */
	public static void getOrganization(final boolean includeProduct, final ApiServiceCallback<Organization> fromCache, final ApiServiceCallback<Organization> fromWeb) {
		if (fromCache != null && organization != null) {
			fromCache.result(organization, null);
		}
		if (fromWeb == null && (fromCache == null || organization != null)) {
			return;
		}

		// load the organization information
		OrganizationService.getOrganization(new ApiServiceCallback<Organization>() {

			@Override
			public void result(final Organization organizationNew, ApiServiceErrorInfo error) {
				if (error != null) {
					if (fromCache != null && organization == null) {
						fromCache.result(null, error);
					}
					if (fromWeb != null) {
						fromWeb.result(null, error);
					}
					return;
				}

				if (!includeProduct) {
					if (fromCache != null && organization == null) {
						fromCache.result(organizationNew, null);
					}
					if (fromWeb != null) {
						fromWeb.result(organizationNew, null);
					}
					organization = organizationNew;
					return;
				}

				// if that was successful, now load the basic product information
				OrganizationService.getProduct(new ApiServiceCallback<Product>() {
					@Override
					public void result(Product productNew, ApiServiceErrorInfo error) {
						product = productNew;

						if (fromCache != null && organization == null) {
							fromCache.result(organizationNew, null);
						}

						organization = organizationNew;

						if (fromWeb != null) {
							fromWeb.result(organizationNew, null);
						}
					}
				});
			}
		});
	}

	/**
	 * Requires a loaded organization. A non-null photo is taken to mean all three images are
	 * already loaded.
	 */
	public static void getOrganizationImages(final ApiServiceCallback<Organization> callback) {
		if (organization.photo != null) {
			callback.result(organization, null);
			return;
		}

		OrganizationService.getOrganizationImages(new ApiServiceCallback<GenericJsonSerializableObject>() {
			@Override
			public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
				// process the success case
				if (value != null && error == null) {
					JsonParseHelper helper = new JsonParseHelper(value.jsonObject);
					organization.photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));
					organization.logo = ImageAsset.getImageAsset(helper.getAsJsonObject("Logo"));
					organization.welcomeImage = ImageAsset.getImageAsset(helper.getAsJsonObject("WelcomeImage"));

					callback.result(organization, null);
				} else {
					callback.result(null, error);
				}
			}
		});
	}

	public static void getOrganizationSponsors(final ApiServiceCallback<Organization> callback) {
		// Requires a loaded organization with a non-null sponsor list. An empty list always
		// triggers a new request.
		if (organization.sponsorCategories.size() > 0) {
			callback.result(organization, null);
			return;
		}

		OrganizationService.getSponsorCategories(new ApiServiceCollectionCallback<SponsorCategory>() {
			@Override
			public void result(List<SponsorCategory> value, ApiServiceErrorInfo error) {
				// set the sponsor information and send the organization back regardless
				if (value != null) {
					organization.sponsorCategories = value;
				}
				// The organization is returned even on error, with its previous sponsor list left
				// in place.
				callback.result(organization, error);
			}
		});
	}

	public static void setOrganization(Organization org) {
		organization = org;
	}

	public static void getMembers(ApiServiceCollectionCallback<Member> fromCache, final ApiServiceCollectionCallback<Member> fromWeb) {
		// always return the list we have first because we might already have items in it
		if (fromCache != null) {
			// May pass null before the first successful load.
			fromCache.result(members, null);
		}
		if (fromWeb == null) {
			return;
		}

		OrganizationService.getMembers(new ApiServiceCollectionCallback<Member>() {
			@Override
			public void result(List<Member> value, ApiServiceErrorInfo error) {
				// If we got a list this is our new data source
				if (value != null) {
					members = value;
				}

				fromWeb.result(value, error);
			}
		});
	}

	/**
	 * Returns a list of all the root level departments associated with the organization, returning them as API result.
	 *
	 * @param callback - the API result
	 */
	public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
		OrganizationService.getDepartments(callback);
	}

	/**
	 * Determines if a URL is out of our knowledge of the organization website, meaning it needs to pop out to the default browser
	 *
	 * @param url - The string value of the URL we attempted to load
	 * @return True if we are out of app, false otherwise
	 */
	public static boolean isUrlOutOfApp(String url) {
		// Returns false when nothing is known, so links stay in the app until an organization is
		// loaded.
		if (url == null) {
			return false;
		}

		if (organization == null) {
			return false;
		}

		// mailto links always pop out
		if (url.contains("mailto:")) {
			return true;
		}

		// know which domains to pop out on
		for (String domain : organization.outOfAppDomains) {
			// This is a substring match anywhere in the URL, so a domain that appears in a path or
			// query also counts.
			if (url.contains(domain)) {
				return true;
			}
		}

		return false;
	}
}
