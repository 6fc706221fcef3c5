/*
 * Declares the state and operations an implementer exposes. These cover access to its Oracle
 * wrapper, translator and prefix mapping, and values offered only through getters, such as the
 * model ID and names. Tunable values such as fetch size, degree of parallelism and bulk-load flags
 * come with setters. Database actions for inference, flushing, clearing and transactions declare
 * SQLException, so implementers let those failures reach callers.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

import org.apache.jena.shared.PrefixMapping;

interface OracleSharedBase {

  Attachment getAttachment();

  Oracle getOracle();

  OracleTranslator getTranslator();

  PrefixMapping getPrefixMapping();

  StatusListener getImplicitBulkLoadListener();

  String getApplicationTableName();

  String getImplicitBulkLoadFlags();

  String getInferenceOption();

  String getModelName();

  String getVMName();

  boolean getKeepBlankNodeFidel();

  boolean getQueryInferenceGraphOnly();

  boolean getUseSessionParams();

  boolean hasVirtualModel();

  boolean isClosed();

  boolean isReadOnly();

  int getBatchSize();

  int getDOP();

  long getInferredGraphSize();

  int getModelID();

  int getQueryFetchSize();

  int getStatusForEntailedGraph() throws SQLException;

  void addModelsAndEntailment(StringBuilder strBuff,
      boolean addModels, boolean addEntailment);

  void clearRepository() throws SQLException;

  void closeWithoutCommit();

  void commitTransaction() throws SQLException;

  void deleteInference() throws SQLException;

  void dropApplicationTableIndex() throws SQLException;

  void flushAdd() throws SQLException;

  void flushDelete() throws SQLException;

  void performInference() throws SQLException;

  /**
   * performInference comes in three overloads, taking nothing, rulebase names, or rulebase names
   * plus an inference option string.
   */
  void performInference(String strRulebaseNames) throws SQLException;

  void performInference(String strRulebaseNames,
      String strInferenceOption) throws SQLException;

  void retrieveModelId() throws SQLException;

  void rollbackTransaction() throws SQLException;

  void setDOP(int nValue);

  void setImplicitBulkLoadFlags(String strFlags);

  void setImplicitBulkLoadListener(StatusListener listener);

  void setInferenceOption(String strValue);

  void setQueryFetchSize(int nValue);

  void setQueryInferenceGraphOnly(boolean bEnable);

  void setUseSessionParams(boolean bEnable);
}
