CREATE TABLE reports (id INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, username VARCHAR(255), name VARCHAR(255), description VARCHAR(1024));
CREATE TABLE report_components (report_id INT NOT NULL REFERENCES reports (id) ON DELETE CASCADE, rep_component_id INT NOT NULL);
CREATE TABLE rep_component (id INT PRIMARY KEY, name VARCHAR(64), description VARCHAR(255), ord_num INT);
CREATE TABLE cdr_reports (id INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, username VARCHAR(255), name VARCHAR(255), description VARCHAR(1024));
CREATE TABLE cdr_report_components (report_id INT NOT NULL REFERENCES cdr_reports (id) ON DELETE CASCADE, rep_component_id INT NOT NULL);
CREATE TABLE cdr_rep_component (id INT PRIMARY KEY, name VARCHAR(64), description VARCHAR(255), ord_num INT);
CREATE TABLE queue_groups (id INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, tenantid INT, name VARCHAR(255), description VARCHAR(1024));
CREATE TABLE queue_group_queues (queue_group_id INT NOT NULL REFERENCES queue_groups (id) ON DELETE CASCADE, queue_name VARCHAR(128) NOT NULL);
CREATE TABLE email_distribution_lists (id INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, tenantid INT, email VARCHAR(255), description VARCHAR(1024));
CREATE TABLE jobs (id INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, tenantid INT, name VARCHAR(255), description VARCHAR(1024), period_shortcut BIGINT, calldate_from DATE, calldate_to DATE, schedules VARCHAR(1024));
CREATE TABLE job_reports (job_id INT NOT NULL REFERENCES jobs (id) ON DELETE CASCADE, report_id INT NOT NULL REFERENCES reports (id) ON DELETE CASCADE);
CREATE TABLE job_distributions (job_id INT NOT NULL REFERENCES jobs (id) ON DELETE CASCADE, email_distribution_list_id INT NOT NULL REFERENCES email_distribution_lists (id) ON DELETE CASCADE);
CREATE TABLE job_queues (job_id INT NOT NULL REFERENCES jobs (id) ON DELETE CASCADE, queue_name VARCHAR(128) NOT NULL);
CREATE TABLE job_agents (job_id INT NOT NULL REFERENCES jobs (id) ON DELETE CASCADE, agent_id INT NOT NULL);
CREATE TABLE user_extensions (name VARCHAR(255) PRIMARY KEY, phones VARCHAR(1024));
INSERT INTO rep_component (id, name, description, ord_num) VALUES
(1, 'calls', 'Calls', 1),
(2, 'ans_calls', 'Answered calls', 2),
(3, 'ans_bya', 'Answered calls by agent', 3),
(4, 'ans_sl', 'Answered calls service level', 4),
(5, 'byq', 'Calls by queue', 5),
(6, 'ans_byq', 'Answered calls by queue', 6),
(7, 'ans_disc', 'Answered calls disconnection cause', 7),
(8, 'ans_trans', 'Answered calls transfers', 8),
(9, 'un_calls', 'Unanswered calls', 9),
(10, 'un_disc', 'Unanswered calls disconnection cause', 10),
(11, 'un_byq', 'Unanswered calls by queue', 11),
(12, 'dstr_totals', 'Distribution totals', 12),
(13, 'dstr_day', 'Distribution per day', 13),
(14, 'dstr_h', 'Distribution per hour', 14),
(15, 'dstr_dow', 'Distribution per day of week', 15),
(16, 'dstr_woy', 'Distribution per week of year', 16),
(17, 'dstr_month', 'Distribution per month', 17);
INSERT INTO cdr_rep_component (id, name, description, ord_num) VALUES
(1, 'cdr_byh', 'Calls by hour', 1),
(2, 'cdr_byd', 'Calls by day', 2),
(3, 'cdr_byw', 'Calls by week', 3),
(4, 'cdr_bym', 'Calls by month', 4);
