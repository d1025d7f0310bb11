package oracle.sql;

/**
 * Stand-in for the ORAData interface of the database vendor's JDBC driver, which can't be had
 * here. Empty: the publisher only asks whether a payload class implements it.
 */
public interface ORAData
{
}
