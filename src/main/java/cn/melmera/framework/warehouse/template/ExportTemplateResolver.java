/*
 * Reads an export template XML file into a list of template objects, one per enabled export
 * element. Each element becomes a table template when it has a table child, otherwise a file
 * template, and disabled entries are dropped. Destination ids are looked up in
 * ExportDestinationManager, so that manager must be initialized before resolve is called or file
 * templates fail to parse.
 */
package cn.melmera.framework.warehouse.template;

import cn.melmera.framework.util.FileUtil;
import cn.melmera.framework.util.xml.SAXUtil;
import cn.melmera.framework.warehouse.template.db.ColumnTemplate;
import cn.melmera.framework.warehouse.template.db.DatabaseTableTemplate;
import cn.melmera.framework.warehouse.template.destination.ExportDestination;
import cn.melmera.framework.warehouse.template.destination.ExportDestinationManager;
import cn.melmera.framework.warehouse.template.file.FieldTemplate;
import cn.melmera.framework.warehouse.template.file.FileExportTemplate;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 输出模版解析器
 *
 * 
 */
public class ExportTemplateResolver {
    /**
     * 日志记录器
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportTemplateResolver.class);


    /**
     * 开始解析输出模板文件
     *
     * @param path 文件路径
     */
    public static List<ExportTemplate> resolve(String path) throws Exception {
        LOGGER.debug("开始解析输出模版文件：{}", path);
        //读取文件内容,如果不存在则抛出异常
        if (!FileUtil.exists(path)) {
            // A missing file is reported as NullPointerException, so callers catching I/O
            // exceptions will not see it.
            throw new NullPointerException("输出模版解析失败.文件不存在,path=" + path);
        }

        List<ExportTemplate> exportTemplates = new LinkedList<ExportTemplate>();

        FileInputStream inputStream = new FileInputStream(path);
        // The three features below stop the parser from fetching external entities or DTDs named
        // by the document.
        SAXReader reader = new SAXReader();
        //禁止加载外部实体
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element rootElement;
        try {
            rootElement = reader.read(inputStream).getRootElement();
        } finally {
            // Only the read needs the stream, so it is closed right after parsing, even if parsing
            // throws.
            inputStream.close();
        }
        List<Element> exports = rootElement.elements("export");
        ExportTemplate exportTemplate;
        for (Element exportElement : exports) {
            exportTemplate = resolve(exportElement);
            if (exportTemplate != null) {
                // The resolvers return null for switched-off exports, and those are skipped rather
                // than added.
                exportTemplates.add(exportTemplate);
            }

        }
        LOGGER.debug("输出模版文件：{}，解析完成，共有{}个输出", path, exportTemplates.size());
        return exportTemplates;
    }

    /**
     * 解析出一个输出节点
     *
     * @param element 输出节点
     * @return 输出对象
     */
    private static final ExportTemplate resolve(Element element) throws Exception {
        // Dispatch rests only on whether a table child exists; any export without one is treated
        // as a file export.
        if (isFileExport(element)) {
            return resolveFileExport(element);
        }
        return resolveDbExport(element);
    }

    /**
     * 解析出一个文件输出
     *
     * @param exportElement 输出元素
     * @return FileExport对象 一个文件输出 如果返回null，说明该输出没有打开
     */
    private static final ExportTemplate resolveFileExport(Element exportElement) {
        boolean openFlag=SAXUtil.booleanValue(exportElement,"on");
        Integer id=SAXUtil.intValue(exportElement,"id");
        // The id is read before the switch check so the warning can name which template was
        // closed.
        if (!openFlag) {
            LOGGER.warn("模版ID={}已关闭.", id);
            return null;
        }

        FileExportTemplate exportTempate = new FileExportTemplate();
        exportTempate.setId(id);
        exportTempate.setExportType(SAXUtil.intValue(exportElement,"type"));
        exportTempate.setOpenFlag(openFlag);
        int exportDest=SAXUtil.intValue(exportElement,"exportTarget");
        //校验目的地是否存在
        ExportDestination exportDestination = ExportDestinationManager.getDestination(exportDest);
        if (exportDestination == null) {
            throw new NullPointerException("输出模版解析失败.文件输出ID=" + id + "未能找到对应的目的地配置");
        }

        // If the export has no fields child, dom4j returns null from element and this line throws
        // before the empty check below runs.
        List<Element> fields = exportElement.element("fields").elements("field");
        if (fields == null || fields.isEmpty()) {
            throw new NullPointerException("输出模版解析失败.文件输出ID=" + id + "没有找到字段列表");
        }
        //创建字段模版对象
        int size = fields.size();
        List<FieldTemplate> fieldTemplates = new ArrayList<FieldTemplate>(size);
        FieldTemplate fieldTemplate;
        for (Element element : fields) {
            fieldTemplate = new FieldTemplate();
            // Only the property attribute is copied; each field keeps the XML order of its
            // element.
            fieldTemplate.setFieldName(element.attributeValue("property"));
            fieldTemplates.add(fieldTemplate);
        }
        exportTempate.setExportFileds(fieldTemplates);
        return exportTempate;
    }

    /**
     * 解析出一个数据库输出
     *
     * @param exportElement 输出元素
     * @return DbExport对象 一个数据库输出 如果返回null，说明该输出没有打开
     */
    private static final ExportTemplate resolveDbExport(Element exportElement) {
        // The template object is built before the switch check, so a closed export simply discards
        // it.
        DatabaseTableTemplate exportTempate = new DatabaseTableTemplate();
        Integer id=SAXUtil.intValue(exportElement,"id");
        boolean openFlag=SAXUtil.booleanValue(exportElement,"on");
        if (!openFlag) {
            LOGGER.warn("模版ID={}已关闭.", id);
            return null;
        }
        exportTempate.setId(id);
        exportTempate.setOpenFlag(openFlag);
        //设置目的地
        Integer exportDest=SAXUtil.intValue(exportElement,"exportTarget");
        // Unlike file exports, an unknown or absent target is not rejected here, so the
        // destination may stay null.
        if(exportDest!=null){
            exportTempate.setExportDestination(ExportDestinationManager.getDestination(exportDest));
        }
        

        // A table child is guaranteed here, because isFileExport returned false for this element.
        Element table=exportElement.element("table");
        exportTempate.setTableName(table.attributeValue("value"));

        // The same NullPointerException text as file exports is reused when the column list is
        // empty.
        List<Element> columns = exportElement.element("columns").elements("column");
        if (columns == null || columns.isEmpty()) {
            throw new NullPointerException("输出模版解析失败.文件输出ID=" + id + "没有找到字段列表");
        }
        //创建字段模版对象
        int size = columns.size();
        List<ColumnTemplate> columnTemplates = new ArrayList<ColumnTemplate>(size);
        ColumnTemplate columnTemplate;
        for (Element element : columns) {
            columnTemplate = new ColumnTemplate();
            columnTemplate.setColumnName(element.attributeValue("name"));
            columnTemplate.setPropertyName(element.attributeValue("property"));
            columnTemplate.setFormat(element.attributeValue("format"));
            // Name, property, format and type are copied as raw strings; absent attributes become
            // null.
            columnTemplate.setType(element.attributeValue("type"));
            columnTemplates.add(columnTemplate);
        }
        exportTempate.setColumns(columnTemplates);
        return exportTempate;
    }

    private static boolean isFileExport(Element exportElement) {
        return exportElement.element("table") == null;
    }
}
