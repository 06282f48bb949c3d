package cn.melmera.framework.util;

/**
 * <strong>Title : OfficeUtil<br> </strong>
 */
public class OfficeUtil {
}
