package com.peltarel.car.fact;

import java.io.Serializable;

/**
 * Base of all facts carried by a ServiceCommand or a ServiceResult.
 */
public class FactObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
