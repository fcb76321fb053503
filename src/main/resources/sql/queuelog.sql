CREATE TABLE queue_log (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`group` varchar(40),
	time_unix bigint,
	`time` datetime,
	callid varchar(80),
	queuename varchar(80),
	agent varchar(80),
	event varchar(40),
	data1 varchar(100),
	data2 varchar(100),
	data3 varchar(100),
	data4 varchar(100),
	data5 varchar(100),
	server int
);
CREATE TABLE cdr (
	uniqueid varchar(150),
	clid varchar(80)
);
