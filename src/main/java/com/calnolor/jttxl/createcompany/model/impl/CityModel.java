/*
 * Empty implementation of ICityModel that declares no members of its own.
 */
package com.calnolor.jttxl.createcompany.model.impl;

import com.calnolor.jttxl.createcompany.model.ICityModel;

public class CityModel implements ICityModel {
}
