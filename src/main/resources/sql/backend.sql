-- Backend database: agents, teams, queues, permissions, reference tables, change log, tenants.
CREATE TABLE agents (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenantid BIGINT,
  name VARCHAR(80),
  description VARCHAR(255),
  password VARCHAR(80),
  options VARCHAR(255),
  first_name VARCHAR(80),
  last_name VARCHAR(80)
);

CREATE TABLE teams (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenantid BIGINT,
  name VARCHAR(80),
  description VARCHAR(255),
  supervisor VARCHAR(80),
  teamlead VARCHAR(80)
);

CREATE TABLE team_agents (
  teamid BIGINT,
  agentid BIGINT,
  FOREIGN KEY (teamid) REFERENCES teams (id) ON DELETE CASCADE,
  FOREIGN KEY (agentid) REFERENCES agents (id) ON DELETE CASCADE
);

CREATE TABLE queues (
  tenantid BIGINT,
  name VARCHAR(80)
);

CREATE TABLE perms_entities (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  chrcode VARCHAR(80),
  name VARCHAR(80),
  description VARCHAR(255),
  numcode BIGINT,
  dbtable VARCHAR(80),
  pk_field VARCHAR(80),
  label_field VARCHAR(80)
);

CREATE TABLE perms_feature_groups (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(80),
  description VARCHAR(255),
  numcode INT UNIQUE
);

CREATE TABLE perms_features (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  chrcode VARCHAR(80),
  name VARCHAR(80),
  description VARCHAR(255),
  numcode BIGINT,
  entityid BIGINT,
  feature_groupid BIGINT
);

CREATE TABLE perms_roles (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenantid BIGINT,
  name VARCHAR(80),
  description VARCHAR(255),
  numcode INT,
  UNIQUE (tenantid, numcode)
);

CREATE TABLE perms_groups (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenantid BIGINT,
  name VARCHAR(80),
  description VARCHAR(255),
  numcode BIGINT
);

CREATE TABLE webmin_user (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(80),
  pass VARCHAR(255)
);

CREATE TABLE perms_group_users (
  groupid BIGINT,
  userid BIGINT,
  FOREIGN KEY (groupid) REFERENCES perms_groups (id) ON DELETE CASCADE,
  FOREIGN KEY (userid) REFERENCES webmin_user (id) ON DELETE CASCADE
);

CREATE TABLE perms_group_roles (
  groupid BIGINT,
  roleid BIGINT,
  FOREIGN KEY (groupid) REFERENCES perms_groups (id) ON DELETE CASCADE,
  FOREIGN KEY (roleid) REFERENCES perms_roles (id) ON DELETE CASCADE
);

CREATE TABLE perms_role_permissions (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  roleid BIGINT,
  entityid BIGINT,
  instanceid BIGINT,
  featureid BIGINT
);

CREATE TABLE activity_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenantid BIGINT,
  tenant VARCHAR(80),
  object_id BIGINT,
  object_type VARCHAR(80),
  object_composite_visual_id VARCHAR(255),
  activity_type CHAR(1),
  activity_timestamp TIMESTAMP NULL,
  activity_by VARCHAR(80)
);

CREATE TABLE tenants (
  tenant VARCHAR(80)
);
