package data;

import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareMixin;

/**
 * Gives each {@link Bound} class the listener methods of a Java bean and
 * fires a property change from each setter of such a class.
 */
@Aspect public class BoundAspect {

  /** The listener methods mixed into a {@link Bound} class. */
  public interface BoundBean {
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
    void addPropertyChangeListener(String property, PropertyChangeListener listener);
    void removePropertyChangeListener(String property, PropertyChangeListener listener);
    void firePropertyChange(String property, Object oldValue, Object newValue);
  }

  /** Keeps the listeners of one bound bean. */
  public static class BoundSupport extends PropertyChangeSupport implements BoundBean {
    public BoundSupport(Object bean) {
      super(bean);
    }
  }

  @DeclareMixin("@data.Bound *")
  public static BoundBean createBoundSupport(Object bean) {
    return new BoundSupport(bean);
  }

  /**
   * Matches any one-argument void set method in package data on an object that has the mixin. The
   * old value is always passed as null, so PropertyChangeSupport fires on every call, even when
   * the value is unchanged.
   */
  @AfterReturning("execution(void data.*.set*(*)) && this(bean)")
  public void fireSetter(JoinPoint jp, BoundBean bean) {
    // Drops the leading "set": setFirstName gives the property firstName.
    String property = Introspector.decapitalize(jp.getSignature().getName().substring(3));
    bean.firePropertyChange(property, null, jp.getArgs()[0]);
  }
}
