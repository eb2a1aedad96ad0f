/*
 * Abstract base that ties GsonParser and XmlParser to the IXParser contract.
 */
package com.pelveren.android.corebase.parser;

public abstract class XParser implements IXParser {

    private static boolean isAvailable(){
        return true;
    }
}
