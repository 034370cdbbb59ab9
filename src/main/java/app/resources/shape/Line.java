/*
 * A cloneable segment whose draw appends a line from the path's current point to (length, 0).
 */
package app.resources.shape;

import com.google.android.material.shape.ShapePath;

public class Line implements Cloneable  {
  
  @Override
  public Line clone() {
    try {
      return (Line)super.clone();
    }
    catch(CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public void draw(float length, float w, float l, ShapePath path) {
    path.lineTo(length, 0);
  }
}
