package app.resources.shape;

public class Line implements Cloneable  {
  
  @Override
  public Line clone() {
    try {
      // Line has no fields, so every clone is interchangeable with the original.
      return (Line)super.clone();
    }
    catch(CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public void draw(float a, float w, float l, PathBuilder path) {
    path.lineTo(a, 0);
  }
}
