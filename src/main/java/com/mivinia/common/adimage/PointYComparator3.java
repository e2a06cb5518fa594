package com.mivinia.common.adimage;

import com.mivinia.common.Point;

import java.util.Comparator;

final class PointYComparator3
  implements Comparator
{
  @Override
  public final int compare(Object a, Object b)
  {
    Point pointA = (Point)a;
    Point pointB = (Point)b;
    return pointA.y - pointB.y;
  }
}
