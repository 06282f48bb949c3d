/*
 * Loads export destinations from an XML file into a static map keyed by destination id, which
 * export template parsing later queries through getDestination. Each export element becomes a file
 * destination when it has a filename child, otherwise a database destination. initialize must run
 * before any template resolution, and repeated calls add to the same map rather than replacing it.
 */
package cn.melmera.framework.warehouse.template.destination;

import cn.melmera.framework.util.FileUtil;
import cn.melmera.framework.util.IoUtil;
import cn.melmera.framework.util.xml.SAXUtil;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 目的地管理器
 *
 * 
 */
public class ExportDestinationManager {
    /**
     * Shared by all callers for the life of the class; entries are never removed, and a later
     * destination with the same id replaces the earlier one.
     */
    private static Map<Integer, ExportDestination> EXPORT_DESTINATION = new HashMap<Integer, ExportDestination>();

    /**
     * 目的地管理器初始化
     * @param path
     * @throws Exception
     */
    public static final void initialize(String path) throws Exception {
        //读取文件内容,如果不存在则抛出异常
        if (!FileUtil.exists(path)) {
            // A missing configuration file is reported as NullPointerException instead of an I/O
            // exception.
            throw new NullPointerException("输出目的地配置文件解析失败.文件不存在,path=" + path);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            SAXReader reader = new SAXReader();
            //禁止加载外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element rootElement = reader.read(fis).getRootElement();
            List<Element> exports = rootElement.elements("export");
            ExportDestination exportDestination;
            for (Element exportElement : exports) {
                exportDestination = resolve(exportElement);
                if (exportDestination != null) {
                    // Every destination is stored, whether its on switch is true or false; the
                    // flag is only recorded, not checked here.
                    EXPORT_DESTINATION.put(exportDestination.getId(), exportDestination);
                }
            }
        } finally {
            // Closed in finally so the stream is released even when parsing or a child lookup
            // throws; fis may still be null if opening failed.
            IoUtil.close(fis);
        }

    }
    
    /**
     * 目的地管理器初始化
     * @throws Exception
     */
    public static final void initialize() throws Exception {
        // The relative path is resolved against the process working directory, not the class
        // location.
        initialize("./conf/export_config.xml");
    }

    /**
     * 解析输出，输出分文件输出和数据库输出
     *
     * @param exportElement 输出节点元素
     * @return ExportDestination对象
     */

    private static final ExportDestination resolve(Element exportElement) {
        // Unlike template parsing, the split here is on a filename child rather than a table
        // child.
        if (isFileExport(exportElement)) {
            return resolveFileDestination(exportElement);
        }
        return resolveDbDestination(exportElement);
    }

    /**
     * 解析出一个文件目的地
     * @param exportElement 文件输出元素
     * @return FileExportDestination对象 一个文件目的地
     */
    private static final ExportDestination resolveFileDestination(Element exportElement) {
        FileExportDestination exportDestination = new FileExportDestination();
        Integer id = SAXUtil.intValue(exportElement, "id");
        exportDestination.setId(id);
        //设置开关
        exportDestination.setOpenFlag(SAXUtil.booleanValue(exportElement, "on"));
        // path, filename and zip children are all required; a missing one makes element return
        // null and the call on it throw.
        exportDestination.setPath(exportElement.element("path").attributeValue("value"));
        exportDestination.setFileName(exportElement.element("filename").attributeValue("value"));
        exportDestination.setZipFlag(SAXUtil.booleanValue(exportElement.element("zip"), "value"));
        return exportDestination;
    }


    /**
     * 解析出一个数据库目的地
     *
     * @param exportElement 数据库输出元素
     * @return DBExportDestination对象 一个数据库输出目的地
     */
    private static final ExportDestination resolveDbDestination(Element exportElement) {
        DBExportDestination exportDestination = new DBExportDestination();
        Integer id = SAXUtil.intValue(exportElement, "id");
        exportDestination.setId(id);
        //设置开关
        exportDestination.setOpenFlag(SAXUtil.booleanValue(exportElement, "on"));
        // The provider element supplies the JDBC driver value.
        exportDestination.setDriver(exportElement.element("provider").attributeValue("value"));
        exportDestination.setUrl(exportElement.element("url").attributeValue("value"));
        exportDestination.setUser(exportElement.element("user").attributeValue("value"));
        exportDestination.setPwd(exportElement.element("pwd").attributeValue("value"));
        // The insertBatchNum child is required, and its value attribute sets how many rows go per
        // batch.
        exportDestination.setBatchNum(SAXUtil.intValue(exportElement.element("insertBatchNum"), "value"));
        return exportDestination;
    }


    private static boolean isFileExport(Element exportElement) {
        return exportElement.element("filename") != null;
    }

    /**
     * 通过目的地ID获取相应的目的地
     * @param exportTemplateId 目的地ID
     * @return ExportDestination对象
     */
    public static ExportDestination getDestination(int exportTemplateId) {
        // Returns null for an unknown id or when initialize has not yet loaded anything.
        return EXPORT_DESTINATION.get(exportTemplateId);
    }
}
