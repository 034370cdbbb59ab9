/*
 * Base for cloneable shapes that carry one size value and draw into a ShapePath. The base draw
 * adds nothing, so subclasses such as Edge override it to combine size with an angle and a scale.
 * clone copies size into the new object.
 */
package app.resources.shape;

import com.google.android.material.shape.ShapePath;

public class Shape implements Cloneable {
  
  @Override
  public Shape clone() {
    try {
      return (Shape)super.clone();
    }
    catch(CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  protected float size;

  public float getSize() {
    return size;
  }

  public void setSize(float size) {
    this.size = size;
  }

  public Shape() {
    size = 0;
  }

  protected Shape(float size) {
    this.size = size;
  }

  public void draw(float angle, float scale, ShapePath path) { }

}
