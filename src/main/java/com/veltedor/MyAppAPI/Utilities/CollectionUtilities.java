/*
 * Static query helpers over collections, driven by the callback interfaces declared at the end. A
 * null or empty input is treated as empty: the result is an empty list or map, zero, false or the
 * default, and no callback is called. Results are new ArrayLists or HashMaps filled in the
 * source's iteration order. Only remove changes its input.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilities
{
    //region Public Methods

    public static <T> List<T> clone(Collection<T> items, CopyPredicate<T> predicate)
    {
        // Holds whatever the copy callback returns for each item, nulls included, unlike
        // transform.
        List<T> result = new ArrayList<>();

        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return result;

        for(T item : items)
        {
            result.add(predicate.copy(item));
        }

        return result;
    }

    public static <T> List<T> where(Collection<T> items, Predicate<T> predicate)
    {
        // Keeps the original item references rather than copies.
        List<T> result = new ArrayList<>();

        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return result;

        for(T item : items)
        {
            if (predicate.evaluate(item))
                result.add(item);
        }

        return result;
    }

    public static <T> int count(Collection<T> items, Predicate<T> predicate)
    {
        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return 0;

        int count = 0;
        for(T item : items)
        {
            if (predicate.evaluate(item))
                count++;
        }
        return count;
    }

    public static <T> boolean any(Collection<T> items, Predicate<T> predicate)
    {
        // Because this is true only when first finds a non-null result, a matching item that is
        // itself null counts as no match.
        return first(items, predicate, null) != null;
    }

    public static <T> T first(Collection<T> items, Predicate<T> predicate)
    {
        return first(items, predicate, null);
    }

    /**
     * Returns the earliest item in iteration order that passes the predicate, otherwise
     * defaultValue.
     */
    public static <T> T first(Collection<T> items, Predicate<T> predicate, T defaultValue)
    {
        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return defaultValue;

        for(T item : items)
        {
            if (predicate.evaluate(item))
                return item;
        }

        return defaultValue;
    }

    public static <S, T> T firstElement(Collection<S> items, FirstElementPredicate<S, T> predicate)
    {
        return firstElement(items, predicate, null);
    }

    /**
     * Returns the first non-null value the callback produces and stops there, so the callback can
     * filter and map in one step.
     */
    public static <S, T> T firstElement(Collection<S> items, FirstElementPredicate<S, T> predicate, T defaultValue)
    {
        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return defaultValue;

        for(S item : items)
        {
            T element = predicate.getElement(item);
            if (element != null)
                return element;
        }

        return defaultValue;
    }

    public static <T> boolean remove(Collection<T> items, Predicate<T> predicate)
    {
        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return false;

        // Matches are collected before removeAll runs, so the predicate never runs while the
        // collection is being changed. removeAll works by equals, so an item equal to a match is
        // removed as well.
        Collection<T> toRemove = where(items, predicate);
        items.removeAll(toRemove);

        // True when at least one item matched.
        return toRemove.size() > 0;
    }

    public static <S, T> List<T> transform(Collection<S> items, TransformPredicate<S, T> predicate)
    {
        List<T> result = new ArrayList<>();

        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return result;

        for(S item : items)
        {
            // An item whose callback throws or returns null is skipped, so the result can be
            // shorter than the input.
            try
            {
                T transformed = predicate.transform(item);
                if (transformed != null)
                    result.add(transformed);
            }
            catch (Exception ignored) {}
        }

        return result;
    }

    /**
     * Each item goes into exactly one list under its key. HashMap allows a null key, so items
     * whose key is null are grouped together.
     */
    public static <K, T> Map<K, List<T>> groupBy(Collection<T> items, GroupByKeyPredicate<K, T> predicate)
    {
        Map<K, List<T>> result = new HashMap<>();

        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return result;

        for(T item : items)
        {
            K key = predicate.getKey(item);

            // The list for a key is created on that key's first appearance.
            if (result.get(key) == null)
                result.put(key, new ArrayList<T>());

            result.get(key).add(item);
        }

        return result;
    }

    /**
     * Adds the item under every key in its list. A key repeated in one item's list adds the item
     * to that list twice, and an item with a null or empty key list appears nowhere.
     */
    public static <K, T> Map<K, List<T>> groupByList(Collection<T> items, GroupByKeyListPredicate<K, T> predicate)
    {
        Map<K, List<T>> result = new HashMap<>();

        if (ApiUtilities.isCollectionNullOrEmpty(items))
            return result;

        for(T item : items)
        {
            List<K> keys = predicate.getKeyList(item);

            if (keys == null || keys.size() == 0)
                continue;

            for (K key : keys)
            {
                if (result.get(key) == null)
                    result.put(key, new ArrayList<T>());

                result.get(key).add(item);
            }
        }

        return result;
    }

    //endregion

    //region Predicates

    public interface Predicate<T>
    {
        boolean evaluate(T item);
    }

    public interface TransformPredicate<S, T>
    {
        T transform(S item);
    }

    public interface CopyPredicate<T>
    {
        T copy(T item);
    }

    public interface FirstElementPredicate<S, T>
    {
        T getElement(S item);
    }

    public interface GroupByKeyPredicate<K, T>
    {
        K getKey(T item);
    }

    public interface GroupByKeyListPredicate<K, T>
    {
        List<K> getKeyList(T item);
    }

    //endregion
}
