package com.peltarel.car.misc;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.typemapping.SimpleTypeMapper;
import org.apache.axis2.description.java2wsdl.TypeTable;
import org.apache.axis2.engine.ObjectSupplier;

/**
 * Bean (de)serialisation for the SOAP invoker. Writing is Axis2's own; reading is done here,
 * because Axis2 resolves xsi:type only on the server side, through the current MessageContext.
 */
public class BeanUtil {

	private static final QName XSI_TYPE = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");
	private static final QName XSI_NIL = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");

	public static OMElement getOMElement(QName opName, Object[] args, QName partName, boolean qualified,
			TypeTable typeTable) {
		return org.apache.axis2.databinding.utils.BeanUtil.getOMElement(opName, args, partName, qualified,
				typeTable);
	}

	/**
	 * Reads the child elements of response as javaTypes, in order. wsdl2JavaType maps the schema
	 * type QName of an xsi:type attribute to the name of its class.
	 */
	public static Object[] deserialize(OMElement response, Class[] javaTypes, Map wsdl2JavaType,
			ObjectSupplier objectSupplier) throws AxisFault {
		Object[] ret = new Object[javaTypes.length];
		Iterator parts = response.getChildElements();
		for (int i = 0; i < javaTypes.length && parts.hasNext(); i++) {
			ret[i] = readObject((OMElement) parts.next(), javaTypes[i], wsdl2JavaType, objectSupplier);
		}
		return ret;
	}

	private static Object readObject(OMElement element, Class type, Map wsdl2JavaType,
			ObjectSupplier objectSupplier) throws AxisFault {
		if (isNil(element)) {
			return null;
		}
		String typeName = element.getAttributeValue(XSI_TYPE);
		if (typeName != null) {
			String className = (String) wsdl2JavaType.get(element.resolveQName(typeName));
			if (className != null) {
				try {
					Class instanceType = Class.forName(className, true, type.getClassLoader());
					if (type.isAssignableFrom(instanceType)) {
						type = instanceType;
					}
				} catch (ClassNotFoundException e) {
					throw AxisFault.makeFault(e);
				}
			}
		}
		if (SimpleTypeMapper.isSimpleType(type)) {
			return SimpleTypeMapper.getSimpleTypeObject(type, element);
		}

		// child elements grouped by name, so an array property gathers all of its elements
		Map children = new LinkedHashMap();
		for (Iterator it = element.getChildElements(); it.hasNext();) {
			OMElement child = (OMElement) it.next();
			List group = (List) children.get(child.getLocalName());
			if (group == null) {
				group = new ArrayList();
				children.put(child.getLocalName(), group);
			}
			group.add(child);
		}

		try {
			Object bean = objectSupplier.getObject(type);
			BeanInfo beanInfo = Introspector.getBeanInfo(type);
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			for (Iterator it = children.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				PropertyDescriptor property = findProperty(properties, (String) entry.getKey());
				if (property == null || property.getWriteMethod() == null) {
					continue;
				}
				List group = (List) entry.getValue();
				Class propertyType = property.getPropertyType();
				Object value;
				if (propertyType.isArray() && !(group.size() == 1 && isNil((OMElement) group.get(0)))) {
					value = readArray(group, propertyType.getComponentType(), wsdl2JavaType, objectSupplier);
				} else {
					value = readObject((OMElement) group.get(0), propertyType, wsdl2JavaType, objectSupplier);
				}
				property.getWriteMethod().invoke(bean, new Object[] { value });
			}
			return bean;
		} catch (AxisFault e) {
			throw e;
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * The array is built with the most specific class that all its elements share within the
	 * declared component type, so an array of Result comes back as a Result[].
	 */
	private static Object readArray(List elements, Class componentType, Map wsdl2JavaType,
			ObjectSupplier objectSupplier) throws AxisFault {
		Object[] items = new Object[elements.size()];
		Class common = null;
		for (int i = 0; i < items.length; i++) {
			items[i] = readObject((OMElement) elements.get(i), componentType, wsdl2JavaType, objectSupplier);
			if (items[i] != null) {
				if (common == null) {
					common = items[i].getClass();
				}
				while (!common.isInstance(items[i])) {
					common = common.getSuperclass();
				}
			}
		}
		if (common == null || !componentType.isAssignableFrom(common)) {
			common = componentType;
		}
		Object array = Array.newInstance(common, items.length);
		for (int i = 0; i < items.length; i++) {
			Array.set(array, i, items[i]);
		}
		return array;
	}

	/**
	 * Element names match property names regardless of case, as in Axis2's own deserialiser.
	 */
	private static PropertyDescriptor findProperty(PropertyDescriptor[] properties, String name) {
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equalsIgnoreCase(name)) {
				return properties[i];
			}
		}
		return null;
	}

	private static boolean isNil(OMElement element) {
		String nil = element.getAttributeValue(XSI_NIL);
		return "true".equals(nil) || "1".equals(nil);
	}
}
