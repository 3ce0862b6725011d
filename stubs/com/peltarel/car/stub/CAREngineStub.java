/*
 * Stand-in for the CAR engine, the rule-engine server that this client calls. The real engine is
 * another program and is not rebuilt here: this one only computes a plain answer from each
 * command, so the client's protocols can be run and checked.
 */
package com.peltarel.car.stub;

import com.peltarel.car.engine.ICARService;
import com.peltarel.car.engine.context.IEngineContextInternal;
import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObject;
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
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

import java.util.ArrayList;
import java.util.List;

public class CAREngineStub implements ICARService, IEngineContextInternal {

    private volatile boolean running;

    public void startContext() {
        running = true;
    }

    public void stopContext() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public ServiceResult callService(ServiceCommand command) {
        if (!running) {
            throw new IllegalStateException("CAR engine stand-in is not started");
        }
        if (command instanceof ProxyCommand) {
            ServiceCommand[] commands = ((ProxyCommand) command).getCommands();
            ServiceResult[] results = new ServiceResult[commands.length];
            for (int i = 0; i < commands.length; i++) {
                results[i] = callService(commands[i]);
            }
            ProxyResult proxyResult = new ProxyResult();
            proxyResult.setStatus(ServiceResult.succuss);
            proxyResult.setServiceResults(results);
            return proxyResult;
        }

        ServiceResult result = new ServiceResult();
        result.setStatus(ServiceResult.succuss);
        List business = new ArrayList();
        List missing = new ArrayList();
        try {
            FactObject[] parameters = command.getApiParameters() == null ? new FactObject[0]
                    : command.getApiParameters().getValues();
            for (int i = 0; i < parameters.length; i++) {
                APIParameter parameter = (APIParameter) parameters[i];
                business.add(result(parameter.getKey(), parameter.getValue(), ServiceResult.succuss,
                        command.getServiceName()));
                if (parameter.getValue() == null || "".equals(parameter.getValue())) {
                    missing.add(result(null, "warn", ServiceResult.DataIssue, parameter.getKey()));
                }
            }
            if (command instanceof RuleFireCommand && ((RuleFireCommand) command).getFactPaths() != null) {
                String[] paths = ((RuleFireCommand) command).getFactPaths();
                for (int i = 0; i < paths.length; i++) {
                    business.add(result(paths[i], null, ServiceResult.succuss, null));
                }
            }
            String[] factKeys = new String[0];
            if (command.getFactObject() instanceof FactObjectMap) {
                factKeys = ((FactObjectMap) command.getFactObject()).getKeys();
                for (int i = 0; i < factKeys.length; i++) {
                    result.setResult(factKeys[i], command.getParam(factKeys[i]));
                }
            }
            if (parameters.length == 0 && factKeys.length == 0) {
                missing.add(result(null, null, ServiceResult.DataIssue, "factObject"));
                result.setStatus(ServiceResult.DataIssue);
            }

            String processInstanceId = null;
            ParamMap data = null;
            if (command instanceof ProcessDataLoadCommand) {
                processInstanceId = ((ProcessDataLoadCommand) command).getProcessInstanceId();
                data = ((ProcessDataLoadCommand) command).getData();
            } else if (command instanceof ProcessDataSaveCommand) {
                processInstanceId = ((ProcessDataSaveCommand) command).getProcessInstanceId();
                data = ((ProcessDataSaveCommand) command).getData();
            } else if (command instanceof ProcessSignalCommand) {
                ProcessSignalCommand signal = (ProcessSignalCommand) command;
                processInstanceId = signal.getProcessInstanceId();
                data = signal.getData();
                business.add(result(signal.getSignalConnection(), null, ServiceResult.succuss, null));
            }
            result.setSessionKey(processInstanceId);
            if (data != null) {
                result.setResult("data", data);
            }

            result.setResult(ServiceResult.BUSINESS_RESULT,
                    new FactObjectArray((Result[]) business.toArray(new Result[business.size()])));
            if (!missing.isEmpty()) {
                result.setResult(ServiceResult.DATA_ISSUE_RESULT_KEY,
                        new FactObjectArray((Result[]) missing.toArray(new Result[missing.size()])));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Result result(String businessRule, String description, String status, String errtMsg) {
        Result result = new Result();
        result.setBusinessRule(businessRule);
        result.setDescription(description);
        result.setStatus(status);
        result.setErrtMsg(errtMsg);
        return result;
    }
}
