/*
 * Implements Dao: saves go through a pool-backed DatabaseAdapter, and three queries map rows into
 * rule objects, per-column value lists or detail-table counters. findValueByFiled alone builds its
 * own adapter from the DBInfo type and connects with that object's URL and credentials. Each query
 * closes its result set, statement and connection in a finally block.
 */
package cn.melmera.framework.validate.datamgr.dao;

import cn.melmera.framework.validate.mode.DBInfo;
import cn.melmera.framework.validate.mode.RulePO;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateDao implements Dao {

	private final DatabaseAdapter databaseAdapter = DatabaseAdapter.createDatabase(DatabaseAdapter.DatabaseType.DB_POOL);

	@Override
	public void save(String sql) throws Exception {
		// The update count is discarded, including the -1 returned when no connection is obtained.
		databaseAdapter.executeUpdate(sql);
	}

	@Override
	public void save(List<String> sqls) throws Exception {
		if (null != sqls && !sqls.isEmpty()) {
			databaseAdapter.executeBatch(sqls);
		}

	}

	@Override
	public List<Object> findAllRule() throws Exception {
		// 执行查询语句
		String sql = "select * from cfg_validate_rules r where r.rule_stat=1";
		ResultSet rs = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		// Taken before the try, so if getConnection throws there is nothing to close.
		connection = databaseAdapter.getConnection();
		List<Object> listRulePO = new ArrayList<Object>();
		try {
			preparedStatement = connection.prepareStatement(sql);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				RulePO rulePO = new RulePO();
				rulePO.setAppID(rs.getInt("APP_ID"));
				rulePO.setDataType(rs.getInt("DATA_TYPE"));
				rulePO.setFiledName(rs.getString("FILED_NAME"));
				rulePO.setRule(rs.getString("RULE"));
				rulePO.setPrintType(rs.getInt("PRINT_TYPE"));
				rulePO.setRuleID(rs.getInt("RULE_ID"));
				rulePO.setRuleState(rs.getInt("RULE_STAT"));
				listRulePO.add(rulePO);
			}
		} finally {
			databaseAdapter.close(rs, preparedStatement, connection);
		}
		return listRulePO;
	}

	@Override
	public Map<String, List<Object>> findValueByFiled(DBInfo dbInfo) throws Exception {
		// 执行查询语句
		ResultSet rs = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		DatabaseAdapter databaseAdapter = DatabaseAdapter.createDatabase(dbInfo.getDbType());
		connection = databaseAdapter.getConnection(dbInfo.getUrl(), dbInfo.getUser(), dbInfo.getPassword());
		Map<String, List<Object>> map = new HashMap<String, List<Object>>();
		String[] fileds = dbInfo.getFileds();
		// Every requested field starts with an empty list, so a query with no rows yields a map of
		// empty lists rather than missing keys.
		for (String name : fileds) {
			map.put(name, new ArrayList<Object>());
		}
		try {
			preparedStatement = connection.prepareStatement(dbInfo.getSql());
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				// Values are stored column-wise: for fields A and B over three rows, the lists for
				// A and B each get three entries, and index i in both comes from row i. Each name
				// is read as a column label.
				for (String filed : fileds) {
					if (map.containsKey(filed)) {
						List<Object> list = map.get(filed);
						list.add(rs.getObject(filed));
						map.put(filed, list);

					} else {
						List<Object> list = new ArrayList<Object>();
						list.add(rs.getObject(filed));
						map.put(filed, list);
					}
				}
			}
		} finally {
			databaseAdapter.close(rs, preparedStatement, connection);
		}
		return map;
	}

	@Override
	public ValidateDataPO findFiledInDetalTable(String sql) throws Exception {
		ResultSet rs = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		connection = databaseAdapter.getConnection();
		ValidateDataPO validateData = null;
		try {
			preparedStatement = connection.prepareStatement(sql);
			rs = preparedStatement.executeQuery();
			// If several rows match, each replaces the previous object, so the last row's counts
			// are returned, and no rows returns null. Only TOTAL_NUM and INVALIDATE_NUM are set.
			while (rs.next()) {
				validateData = new ValidateDataPO();
				validateData.setTotalNum(rs.getInt("TOTAL_NUM"));
				validateData.setInvalidateNum(rs.getInt("INVALIDATE_NUM"));
			}
		} finally {
			databaseAdapter.close(rs, preparedStatement, connection);
		}
		return validateData;
	}

}
