/*
 * Builds a ROUTINES-style result set by walking every schema of the database, listing its
 * procedures and their parameters through the schema metadata, and making one row per procedure.
 * Most columns hold fixed constants. Only the name, schema, data type, comment and a generated
 * definition come from the metadata. A failed metadata call is logged and treated as an empty
 * list, so one failing schema or procedure does not stop the others.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

final class RoutineListBuilder extends SchemaTableBuilder {
	private static final String CATALOG = "def";
	private static final String ROUTINE_BODY = "SQL";
	private static final String PARAMETER_STYLE = "SQL";
	private static final String IS_DETERMINISTIC = "YES";
	private static final String SQL_DATA_ACCESS = "CONTAINS SQL";
	private static final String SECURITY_TYPE = "INVOKER";
	private static final String SQL_MODE = "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION";
	private static final String CHARSET_CLIENT = "utf8";
	private static final String DB_COLLATION = "utf8_general_ci";
	private static final String COLLATION_CONNECTION = "utf8_general_ci";

	/**
	 * A single builder is reused for every row; its name and parameters are set again just before
	 * each build.
	 */
	private RoutineDefinitionBuilder bodyBuilder = new RoutineDefinitionBuilder();

	public RoutineListBuilder(SchemaContext parent, ColumnMeta[] fields) throws Exception {
		super(parent, fields);
	}
	
	@Override
	public ResultSetSource buildResult() throws Exception {
		List rows = new ArrayList();
		for (SchemaEntry cat : getDatabase().schemas) {
			// Starts empty so that if getProcedures throws, this schema adds no rows.
			ProcedureInfo[] routines = new ProcedureInfo[0];
			try {
				routines = cat.metadata.getProcedures((String)null, (String)null);
			} catch (Exception e) {
				if (transport != null) {
					transport.log(0, logCategory, StringUtil.getMessage(e));
				}
			}

			for (int i = 0; i<routines.length; i++) {
				// If getProcedureParameters throws, the row is still added, with a definition
				// built from no parameters.
				ProcedureParameter[] params = new ProcedureParameter[0];
				try {
					params = cat.metadata.getProcedureParameters((String)null, (String)null, routines[i].getName());
				} catch (Exception e) {
					if (transport != null) {
						transport.log(0, logCategory, StringUtil.getMessage(e));
					}
				}
				rows.add(buildRoutineRow(cat, routines[i], params));
			}
		}
		// Rows appear in schema order and, within a schema, in the order the metadata returned the
		// procedures.
		return new ListResultSetSource(columns, rows, context);
	}
	
	
	/**
	 * Every row reports ROUTINE_TYPE "PROCEDURE", and SPECIFIC_NAME equals ROUTINE_NAME.
	 */
	private ProfileSettings buildRoutineRow(SchemaEntry schema, ProcedureInfo routine, ProcedureParameter[] params) throws ConfigException {
		ProfileSettings row = PropertyBags.create();
		row.setValue("SPECIFIC_NAME", routine.getName());
		row.setValue("ROUTINE_CATALOG", CATALOG);
		row.setValue("ROUTINE_SCHEMA", schema.name);
		row.setValue("ROUTINE_NAME", routine.getName());
		row.setValue("ROUTINE_TYPE", "PROCEDURE");
		row.setValue("DATA_TYPE", routine.getDataType());
		row.setValue("ROUTINE_BODY", ROUTINE_BODY);
		// Name and parameters must both be set before build(), because the builder still holds the
		// previous routine's values.
		bodyBuilder.setName(routine.getName());
		bodyBuilder.setParameters(params);
		row.setValue("ROUTINE_DEFINITION", bodyBuilder.build());
		row.setValue("PARAMETER_STYLE", PARAMETER_STYLE);
		row.setValue("IS_DETERMINISTIC", IS_DETERMINISTIC);
		row.setValue("SQL_DATA_ACCESS", SQL_DATA_ACCESS);
		row.setValue("SECURITY_TYPE", SECURITY_TYPE);
		row.setValue("SQL_MODE", SQL_MODE);
		row.setValue("ROUTINE_COMMENT", routine.getComment());
		row.setValue("CHARACTER_SET_CLIENT", CHARSET_CLIENT);
		row.setValue("COLLATION_CONNECTION", COLLATION_CONNECTION);
		row.setValue("DATABASE_COLLATION", DB_COLLATION);
		  
		return row;
	}

}
