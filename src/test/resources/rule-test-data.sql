-- Data that EnumRuleTest's database rules read. RULE_STAT 0 keeps these rows out of the
-- rules the validation service loads.
INSERT INTO cfg_validate_rules (APP_ID, DATA_TYPE, FILED_NAME, RULE, PRINT_TYPE, RULE_ID, RULE_STAT) VALUES
    (99, 1, '省份', 'unused', 0, 10, 0),
    (99, 1, '省份', 'unused', 0, 29, 0),
    (99, 1, '省份', 'unused', 0, 74, 0),
    (99, 1, 'test', 'unused', 0, 1, 0);

CREATE TABLE cfg_city (
    CITY_ID       INTEGER,
    LONGITUDE_LB  NUMERIC(12, 6),
    LONGITUDE_RB  NUMERIC(12, 6),
    LATITUDE_LB   NUMERIC(12, 6),
    LATITUDE_RB   NUMERIC(12, 6)
);
INSERT INTO cfg_city VALUES (1, 113.0, 115.0, 22.0, 23.0);
