/*
 * Builds an object of the requested class from XML with XStream. Each parse registers the class's
 * annotations and allows that class, its subtypes and every type under its package. It then fills
 * a freshly made no-argument instance. The one XStream object is shared by every parse call on the
 * same XmlParser, so the allowed types and processed annotations add up across calls.
 */
package com.pelveren.android.corebase.parser;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.InvocationTargetException;

public class XmlParser extends XParser {
    private XStream xStream = new XStream();

    {
        XStream.setupDefaultSecurity(xStream);
    }

    @Override
    public <T> T parse(String content, Class<T> classOfT) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        xStream.processAnnotations(classOfT);
        xStream.allowTypeHierarchy(classOfT);
        Package pkg = classOfT.getPackage();
        if (pkg != null) {
            xStream.allowTypesByWildcard(new String[]{pkg.getName() + ".**"});
        }
        // Needs a no-argument constructor. If there is none, getDeclaredConstructor throws
        // NoSuchMethodException.
        T t = classOfT.getDeclaredConstructor().newInstance();
        return (T) xStream.fromXML(content, t);
    }
}
