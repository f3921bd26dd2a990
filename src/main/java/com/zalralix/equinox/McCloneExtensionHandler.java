/*
 * Turns an extension contribution's configuration element into keys built from one attribute of
 * its child elements with a given name, each cast to the target type. The single-value path
 * accepts at most one such child, and the collection path takes all of them. Both look up children
 * and attributes by the string form of the stored keys.
 */
package com.zalralix.equinox;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;

import org.eclipse.core.runtime.IConfigurationElement;

public class McCloneExtensionHandler<T> implements MiExtensionPointHandler<T> {
  private final Class<T> targetClass;
  private final MiKey cloneElement;
  private final MiKey cloneAttr;

  private McCloneExtensionHandler(Class<T> targetClass, MiKey cloneElement, MiKey cloneAttr) {
    this.targetClass = targetClass;
    this.cloneElement = cloneElement;
    this.cloneAttr = cloneAttr;
  }

  /**
   * Callers get only the interface type, so the concrete class stays hidden behind this factory.
   */
  public static<T> MiExtensionPointHandler<T> create(Class<T> targetClass, MiKey cloneElement, MiKey cloneAttr) {
    return new McCloneExtensionHandler<T>(targetClass, cloneElement, cloneAttr);
  }

  @Override
  public MiOpt<T> handleExtensionContribution(MiExtensionPoint.MiExtensionContribution ec) {

    IConfigurationElement[] cloneElements = ec.getConfigurationElement().getChildren(cloneElement.asString());
    // The child count picks the result: none gives an empty option, one is read, and two or more,
    // say three, throw an error reporting "found 3 but expected 1".
    switch (cloneElements.length) {
    case 0:
      return McOpt.none();
    case 1:
      IConfigurationElement element = cloneElements[0];
      String attribute = element.getAttribute(cloneAttr.asString());
      // Class.cast throws ClassCastException unless the built key is an instance of targetClass.
      T attr = targetClass.cast(McKey.key(attribute));
      return McOpt.opt(attr);
    default:
      throw McError.create("Illegal number of '" + cloneElement + "' elements: found " + cloneElements.length + " but expected 1");
    }

  }

  @Override
  public MiCollection<T> handleExtensionContributions(MiExtensionPoint.MiExtensionContribution ec) {
    // One key per child element named cloneElement, in the order getChildren returns them.
    MiCollection<T> col = McTypeSafe.<T>collection();
    for (IConfigurationElement element : ec.getConfigurationElement().getChildren(cloneElement.asString())) {
      col.add(targetClass.cast(McKey.key(element.getAttribute(cloneAttr.asString()))));
    }
    return col;
  }
}
