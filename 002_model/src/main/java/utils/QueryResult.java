package utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Contains a result set with its associated prepared statement
 */
public class QueryResult
{
   public ResultSet rs = null;
   public PreparedStatement stmt = null;

   /**
    * QueryResult
    */
   public QueryResult(ResultSet rs, PreparedStatement stmt)
   {
      this.rs = rs;
      this.stmt = stmt;
   }
}
