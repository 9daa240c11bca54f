/*
 * A Serializable ring buffer of up to 50 distinct names, with the oldest at head and the next
 * write slot at tail. add appends a new name, dropping the oldest when full, or moves an existing
 * name to the newest slot. toArray lists the names newest first. head == tail means empty when
 * items[head] is null and full otherwise, and indexOf and add both rely on that. The public fields
 * are the state that serialization stores.
 */
package com.renvozo.facemytest1.utils.share;

import java.io.Serializable;

public class RecentNameQueue implements Serializable
{
  
  /**
   * Static, so it is not serialized; items gets its length from it at construction.
   */
  public static int CAPACITY = 50;
  public int head = 0;// 左边界
  public int tail = 0;// 右边界，放下一个值的位置
  public int size = 0;
  public String[] items;
  public RecentNameQueue()
  {
    items = new String[CAPACITY];
  }
  private int indexOf(String e)
  {
    int left = head;
    int right = tail;
    if( right != left )
    {
      for( int i = left ; i < right ; i ++ , i = i % CAPACITY )
      {
        if( items[i].equals(e) )
        {
          return i;
        }
      }
    }
    else
    {
      if( items[left] != null )
      {// 如果head = tail且不是首次插入，则开始if判断
        if( items[left].equals(e) )
        {
          return left;
        }
        for( int i = (left+1) % CAPACITY ; i != right ; i ++ , i = i % CAPACITY )
        {
          if( items[i].equals(e) )
          {
            return i;
          }
        }
      }
    }
    return -1;
  }
  public void add(String e)
  {
    int index = indexOf(e);
    if( index == -1 )
    {// 没有相同的元素
      // When full, the write at tail overwrites the oldest name and head moves one step, so size
      // stays 50; with head = tail = 7, the name goes to slot 7 and both become 8.
      if( tail == head && items[head] != null )
      {// 队列满
        head = (head + 1) % CAPACITY;
      }
      else
      {
        size ++;
      }
      items[tail] = e;
      tail = (tail + 1) % CAPACITY;
      
    }
    else
    {// 有相同的元素
      // 将该元素之后的元素都向左移动一格
      if( head != tail )
      {// 左边界与右边界不相同
        // Shifting left closes the gap at index, and the name is rewritten just before tail so it
        // becomes the newest; a, b, c in slots 0 to 2 with tail 3, after adding "a", become b, c,
        // a.
        for( int i = (index+1) % CAPACITY ; i < tail ; i ++ , i = i % CAPACITY )
        {
          items[(i-1+CAPACITY) % CAPACITY] = items[i];
        }
        // 将该元素放到右边界左边
        items[(tail-1 + CAPACITY)%CAPACITY] = e;
      }
      else
      {// 队列满
        // If the name is already the newest, nothing moves.
        if( index != (tail-1 + CAPACITY) % CAPACITY )
        {// 该元素不在右边界左边
          for( int i = (index+1) % CAPACITY ; i != tail ; i ++ , i = i % CAPACITY )
          {
            items[(i-1+CAPACITY) % CAPACITY] = items[i];
          }
          // 将该元素放到右边界左边
          items[(tail-1 + CAPACITY)%CAPACITY] = e;
        }
      }
    }
  }
  public String[] toArray()
  {
    try
    {
      // Returns null for an empty queue, and for fields out of range such as those read from a
      // damaged file.
      if( size == 0 || size > CAPACITY || tail >= CAPACITY )
      {
        return null;
      }
      String[] askedArray = new String[size];
      int lastIndex = 0;
      // Walks back from the slot before tail to head, so index 0 holds the newest name; lastIndex
      // stops the walk at size entries.
      int now = (tail - 1 + CAPACITY) % CAPACITY;
      askedArray[lastIndex] = items[now];
      while( now != head )
      {
        lastIndex ++;
        if( lastIndex >= size )
        {// 如果长度达到要求，防止越界
          break;
        }
        now -- ;
        now = (now + CAPACITY) % CAPACITY;
        askedArray[lastIndex] = items[now];
      }
      if( lastIndex < size )
      {
        return askedArray;
      }
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  public void clear()
  {
    items = new String[CAPACITY];
    head = 0;
    tail = 0;
    size = 0;
  }
}
