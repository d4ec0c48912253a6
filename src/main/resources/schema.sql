CREATE TABLE IF NOT EXISTS cdr (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    linked_id VARCHAR(64),
    _date DATETIME,
    _source VARCHAR(80),
    destination VARCHAR(80),
    _type VARCHAR(32),
    _status VARCHAR(32),
    duration BIGINT,
    trunk VARCHAR(80),
    account_code VARCHAR(80),
    info VARCHAR(255),
    sequence BIGINT,
    route VARCHAR(80)
);

CREATE TABLE IF NOT EXISTS public_access_token (
    name VARCHAR(80) NOT NULL PRIMARY KEY,
    value VARCHAR(255),
    visible BOOLEAN,
    expiration_date DATETIME
);
