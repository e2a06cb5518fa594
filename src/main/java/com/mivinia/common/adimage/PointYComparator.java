/*
 * Orders points by ascending y by subtracting y values; x is ignored.
 */
package com.mivinia.common.adimage;

import com.mivinia.common.Point;

import java.util.Comparator;

final class PointYComparator
  implements Comparator<Point>
{
  @Override
  public final int compare(Point pointA, Point pointB)
  {
    return pointA.y - pointB.y;
  }
}
