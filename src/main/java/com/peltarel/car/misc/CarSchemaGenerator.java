package com.peltarel.car.misc;

import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.FactObjectMap;
import com.peltarel.car.fact.ParamMap;
import com.peltarel.car.fact.Result;
import com.peltarel.car.model.ProcessDataLoadCommand;
import com.peltarel.car.model.ProcessDataSaveCommand;
import com.peltarel.car.model.ProcessSignalCommand;
import com.peltarel.car.model.ProxyCommand;
import com.peltarel.car.model.ProxyResult;
import com.peltarel.car.model.RuleFireCommand;

import java.util.ArrayList;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.java2wsdl.DefaultSchemaGenerator;

/**
 * Schema generator for the CAR service interface. The CAR types that travel as subclasses of a
 * declared type are added as extra classes, so each gets its own complex type in the TypeTable
 * and is written with xsi:type.
 */
public class CarSchemaGenerator extends DefaultSchemaGenerator {

	private static final Class[] SUBCLASS_TYPES = new Class[] {
		FactObjectMap.class, FactObjectArray.class, Result.class, APIParameter.class, ParamMap.class,
		ProxyCommand.class, ProxyResult.class, RuleFireCommand.class, ProcessDataLoadCommand.class,
		ProcessDataSaveCommand.class, ProcessSignalCommand.class
	};

	public CarSchemaGenerator(ClassLoader loader, String className, String schemaTargetNamespace,
			String schemaTargetNamespacePrefix, AxisService service) throws Exception {
		super(loader, className, schemaTargetNamespace, schemaTargetNamespacePrefix, service);
		if (extraClasses == null) {
			extraClasses = new ArrayList<String>();
		}
		for (int i = 0; i < SUBCLASS_TYPES.length; i++) {
			extraClasses.add(SUBCLASS_TYPES[i].getName());
		}
	}
}
