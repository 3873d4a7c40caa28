/*
 * Caches the industry list in memory after its first successful fetch and filters that cache by
 * id.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.IndustriesService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class IndustriesManager {

    /**
     * Null until a fetch returns a list; getIndustriesForIds reads only this field and never
     * fetches.
     */
    private static List<Industry> industries;
    /**
     * Until a fetch succeeds, repeated calls each start a request.
     */
    public static void getIndustries(final ApiServiceCollectionCallback<Industry> callback)
    {
        if (industries != null)
            callback.result(industries, null);
        else {
            IndustriesService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                @Override
                public void result(List<Industry> objectList, ApiServiceErrorInfo errorInfo) {
                    // A failure is passed on and cached nothing, so a later call fetches again.
                    if (objectList != null)
                        industries = objectList;
                    callback.result(objectList, errorInfo);
                }
            });
        }
    }

    public static List<Industry> getIndustriesForIds(final List<Integer> industryIds)
    {
        // A null id list gives an empty result; otherwise each cached industry is kept when its
        // int id, boxed to Integer, is contained in industryIds, so ids 3 and 7 select just the
        // cached industries with those ids.
        return industryIds == null ? new ArrayList<Industry>() : CollectionUtilities.where(industries, new CollectionUtilities.Predicate<Industry>() {
            @Override
            public boolean evaluate(Industry item) {
                return industryIds.contains(item.id);
            }
        });
    }
}
