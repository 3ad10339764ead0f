package com.soldanix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache that evicts entries whenever an addition pushes the current size
 * over its limit.
 *
 * @param <T> The type of the unique identifier for each item in the cache.
 * @param <Y> The type of the items in the cache.
 */
public class LruCache<T, Y> {
  /**
   * Access order (true) makes get and put move an entry to the tail, so iteration starts at the
   * least recently used entry.
   */
  private final LinkedHashMap<T, Y> map = new LinkedHashMap<>(100, 0.75f, true);
  private int currentSize = 0;
  private int maxSize;
  private final int initialMaxSize;

  /**
   * Constructor for LruCache.
   *
   * @param size The maximum size of the cache, the units must match the units used in
   * {@link #getSize(Y)}.
   */
  public LruCache(int size) {
    this.initialMaxSize = size;
    this.maxSize = size;
  }

  /**
   * Returns the size of a given item, defaults to one.
   * <p/>
   * <p/>
   * <strong> For the cache to work correctly,
   * the size of an entry must not change while it is in the cache </strong>
   * </p>
   *
   * @param item The item to determine the size of.
   */
  protected int getSize(Y item) {
    return 1;
  }

  /**
   * A callback called whenever an item is evicted from the cache.
   * Subclasses can override.
   *
   * @param key Identifier of the item that was evicted.
   * @param value The value of the evicted item.
   */
  protected void onEntryEvicted(T key, Y value) { }

  /**
   * Returns the sum of the sizes of all items in the cache.
   */
  public int getCurrentSize() {
    return currentSize;
  }

  /**
   * @param key The identifier of the item to retrieve.
   *
   * @return The item if it exists in the cache, otherwise null.
   */
  public Y get(T key) {
    return map.get(key);
  }

  /**
   * Add an item to the cache.
   *
   * @param key The identifier of the item being added.
   * @param item The item being added.
   *
   * @return The old value for the given key if it existed, otherwise null.
   */
  public Y put(T key, Y item) {
    int itemSize = getSize(item);
    // An item as large as the whole cache or larger is never stored. It goes straight to
    // onEntryEvicted and null is returned.
    if (itemSize >= maxSize) {
      onEntryEvicted(key, item);
      return null;
    }

    // Replacing a key adds the new size and subtracts the old one. For example, swapping a size 3
    // item for a size 5 item raises currentSize by 2.
    Y old = map.put(key, item);
    if (item != null) {
      currentSize += getSize(item);
    }
    if (old != null) {
      currentSize -= getSize(old);
    }

    // The new entry is now most recent, so older entries are evicted before it.
    evict();

    return old;
  }

  /**
   * Remove an item from the cache.
   *
   * @param key The identifier of the item to remove.
   *
   * @return The removed value if it existed, otherwise null.
   */
  public Y remove(T key) {
    // Explicit removal does not call onEntryEvicted.
    Y value = map.remove(key);
    if (value != null) {
      currentSize -= getSize(value);
    }
    return value;
  }

  /**
   * Clears all items from this cache.
   */
  public void clear() {
    // Clearing goes through eviction, so onEntryEvicted fires for every entry.
    trimToSize(0);
  }

  /**
   * Clears as many items from the cache as necessary to bring the current size to match the
   * given size.
   *
   * @param size The desired size.
   */
  protected void trimToSize(int size) {
    while (currentSize > size) {
      // The first entry is the least recently used, because the map is access-ordered.
      Map.Entry<T, Y> eldest = map.entrySet().iterator().next();
      Y toRemove = eldest.getValue();
      currentSize -= getSize(toRemove);
      T key = eldest.getKey();
      map.remove(key);
      onEntryEvicted(key, toRemove);
    }
  }

  /** Evicts items until the current size is at most {@code maxSize}. */
  private void evict() {
    trimToSize(maxSize);
  }
}
