/*
 * Serializable request for a service call: identity and credential strings plus two parameter
 * stores. setParam puts ordinary values into factObject, which it turns into a FactObjectMap on
 * first use, while APIParameter values go through addParameter into the separate apiParameters
 * map. getParam and removeParam read only the factObject map, so API parameters are not visible
 * through them. copyTo carries the seven base properties to another command, sharing the same
 * object references.
 */
package com.peltarel.car.model;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObject;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.FactObjectMap;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Data to specify instructions for service-call.
 */
public class ServiceCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PARAM_BASE_NAME_APIREQUEST = "APIRequest";
    public static final String PARAM_BASE_NAME_MSISDN_STATUS = "MsisdnStatus";
    public static final String PARAM_BASE_NAME_SUBSCRIBER = "Subscriber";

    private String systemId;

    private String serviceName;

    private String knowledgeBase;

    private String camsUserName;

    private String camsPassword;

    /**
     * Null, a FactObjectMap built by setParam, or whatever setFactObject stores; once it holds a
     * non-map object, setParam throws.
     */
    private FactObject factObject;

    /**
     * Created on the first addParameter and keyed by each APIParameter's own key.
     */
    private FactObjectMap apiParameters;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getKnowledgeBase() {
        return knowledgeBase;
    }

    public void setKnowledgeBase(String knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }

    public String getCamsUserName() {
        return camsUserName;
    }

    public void setCamsUserName(String camsUserName) {
        this.camsUserName = camsUserName;
    }

    public String getCamsPassword() {
        return camsPassword;
    }

    public void setCamsPassword(String camsPassword) {
        this.camsPassword = camsPassword;
    }

    public FactObject getFactObject() {
        return factObject;
    }

    public void setFactObject(FactObject factObject) {
        this.factObject = factObject;
    }

    public FactObjectMap getApiParameters() {
        return apiParameters;
    }
    public void setApiParameters(FactObjectMap apiParameters) {
        this.apiParameters = apiParameters;
    }
    
    /**
     * An APIParameter must be passed under its own key, two nulls counting as equal; e.g. key "a"
     * with a parameter keyed "b" throws, while matching keys store it in apiParameters, not the
     * factObject map.
     */
    public void setParam(String key, FactObject value) throws CARException {
    	if (value instanceof APIParameter) {
    		APIParameter apiParam = (APIParameter)value;
    		if (key == null? apiParam.getKey() != null : !key.equals(apiParam.getKey())) {
    			throw new CARException("set APIParameter using an invalidate key value."
    					+ " key=" + key + ", APIParameter.key=" + apiParam.getKey());
    		}
    		addParameter(apiParam);
    	}
    	else {
	    	ensureFactObjectMap();
	    	
	        ((FactObjectMap)factObject).put(key, value);
    	}
    }
    
    /**
     * Wraps the array in a FactObjectArray; unlike the single-value form, APIParameter elements
     * are not routed to apiParameters.
     */
    public void setParam(String key, FactObject[] value) throws CARException {
    	ensureFactObjectMap();
    	
    	((FactObjectMap)factObject).put(key, new FactObjectArray(value));
    }
    
    /**
     * Creates the map lazily; if factObject already holds another type, throws a CARException with
     * no message or code instead of replacing it.
     */
    private void ensureFactObjectMap() throws CARException {
    	if (factObject == null) {
    		factObject = new FactObjectMap();
    	}
    	else if (!(factObject instanceof FactObjectMap)) {
    		throw new CARException();
    	}
    }
    
    /**
     * Null when factObject is null or not a map; apiParameters is never searched.
     */
    public FactObject getParam(String key) {
    	if (factObject instanceof FactObjectMap) {
    		FactObjectMap map = (FactObjectMap) factObject;
    		return map.get(key);
    	}
    	else {
    		return null;
    	}
    }
    
    public FactObject removeParam(String key) {
    	if (factObject instanceof FactObjectMap) {
    		FactObjectMap map = (FactObjectMap) factObject;
    		return map.remove(key);
    	}
    	else {
    		return null;
    	}
    }
    
    public void addParameter(APIParameter parameter) {
        ensureApiParameterMap();
        apiParameters.put(parameter.getKey(), parameter);
    }

    /**
     * Looks up by the parameter's key; does nothing if no parameter was ever added.
     */
    public void removeParameter(APIParameter parameter) {
        if (apiParameters != null) {
            apiParameters.remove(parameter.getKey());
        }
    }

    private void ensureApiParameterMap() {
        if (apiParameters == null) {
            apiParameters = new FactObjectMap();
        }
    }

    /**
     * Properties of ServiceCommand itself, stopping at Object, so subclass properties such as
     * processInstanceId are left out; an IntrospectionException aborts class initialisation.
     */
    private static PropertyDescriptor[] properties;
    static {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(ServiceCommand.class, Object.class);
            properties = beanInfo.getPropertyDescriptors();
        }
        catch (IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies all bean properties to the target; falls back to direct setters if reflection fails.
     */
    public void copyTo(ServiceCommand target) {
        boolean copied = false;
        if (properties != null) {
            copied = true;
            Object[] param = new Object[]{};
            for (int i = 0; i < properties.length; i++) {
                Method read = properties[i].getReadMethod();
                Method write = properties[i].getWriteMethod();
                if (read != null && write != null) {
                    try {
                        // The getter's value goes straight to the target's setter, so factObject
                        // and apiParameters end up shared between both commands.
                        write.invoke(target, new Object[]{read.invoke(this, param)});
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // One failed property marks the whole copy as failed and triggers the
                        // direct-setter pass below.
                        copied = false;
                    }
                }
            }
        }
        // Re-sets all seven fields directly, overwriting what the loop already copied; subclass
        // fields are untouched in either path.
        if (!copied) {
            target.setSystemId(systemId);
            target.setServiceName(serviceName);
            target.setKnowledgeBase(knowledgeBase);
            target.setCamsUserName(camsUserName);
            target.setCamsPassword(camsPassword);
            target.setFactObject(factObject);
            target.setApiParameters(apiParameters);
        }
    }
}
